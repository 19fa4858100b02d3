package androidx.appcompat.widget

import android.view.View

class y_2(root: View, val a: View)
