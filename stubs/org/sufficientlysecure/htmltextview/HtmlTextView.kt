// Stand-in for html-textview: HTML into a TextView, <img> fetched over HTTP.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import java.net.URL
import kotlin.concurrent.thread

class HtmlTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        // Unlike the library, which sets the text at once, text appears only after parsing off the
        // main thread.
        thread { Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null).let { post { text = it } } }
    }
}

class HtmlHttpImageGetter(view: TextView, private val baseUrl: String?, matchParentWidth: Boolean) : Html.ImageGetter {
    override fun getDrawable(source: String) = runCatching {
        URL(baseUrl?.let(::URL), source).openStream().use { Drawable.createFromStream(it, source)!! }
    }.getOrNull()?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
}
