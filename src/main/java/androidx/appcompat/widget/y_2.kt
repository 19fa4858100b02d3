package androidx.appcompat.widget

import android.view.View

/** The files screen's binding: the list. */
class y_2(root: View, val a: View)
