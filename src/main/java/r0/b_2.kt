package r0

import androidx.fragment.app.Fragment

open class b_2 : Fragment()
