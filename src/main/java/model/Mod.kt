/*
 * Builds a mod from post JSON: the rendered title and content, the featured image or null when it
 * is empty, and as files every double-quoted href in the content that ends in .zip.
 */
package model

import org.json.JSONObject

class Mod(val title: String, val description: String, val imageUrl: String?, val files: MutableList<String>) {

    constructor(post: JSONObject, content: String = post.getJSONObject("content").getString("rendered")) : this(
        post.getJSONObject("title").getString("rendered"), content, post.optString("jetpack_featured_media_url").ifEmpty { null },
        Regex("href=\"([^\"]+\\.zip)\"").findAll(content).map { it.groupValues[1] }.toMutableList())
}
