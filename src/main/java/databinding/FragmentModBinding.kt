/*
 * Bundles the views of one mod's detail screen as properties; parameters without val, such as the
 * guideline and layout containers, are accepted but not kept.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.sufficientlysecure.htmltextview.HtmlTextView

class FragmentModBinding(val root: View, guidelineMod: View, val htmlTextViewDescription: HtmlTextView,
    val imageViewCancel: View, val imageViewModPicture: ImageView, layoutHead: View, layoutModContain: View,
    val progressBarMod: ProgressBar, scrollViewMod: View, val textViewDownload: TextView,
    val textViewModTitleHead: TextView, val textViewModTitleMain: TextView, val textViewStatus: TextView)
