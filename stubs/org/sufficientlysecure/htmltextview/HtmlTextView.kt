// Stand-in for html-textview (served by no registry here): HTML into a TextView, <img> fetched over HTTP.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import java.net.URL
import kotlin.concurrent.thread

class HtmlTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
    }
}

class HtmlHttpImageGetter(val view: TextView, val baseUrl: String?, val matchParentWidth: Boolean) : Html.ImageGetter {
    override fun getDrawable(source: String) = LevelListDrawable().also { drawable ->
        thread {
            val bitmap = URL(baseUrl?.let(::URL), source).openStream().use(BitmapFactory::decodeStream)
            view.post {
                val width = if (matchParentWidth) view.width else bitmap.width
                drawable.addLevel(1, 1, BitmapDrawable(view.resources, bitmap))
                drawable.level = 1
                drawable.setBounds(0, 0, width, bitmap.height * width / bitmap.width)
                view.text = view.text
            }
        }
    }
}
