package f1

import com.android.volley.toolbox.JsonArrayRequest

typealias h_2 = JsonArrayRequest
