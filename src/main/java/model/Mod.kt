package model

import org.json.JSONObject

class Mod(val title: String, val description: String, val imageUrl: String?, val files: MutableList<String>) {
    companion object {
        /** A post of the mods server; its files are the links of its content that end in .zip. */
        fun fromPost(post: JSONObject): Mod {
            val content = post.getJSONObject("content").getString("rendered")
            val files = Regex("href=\"([^\"]+\\.zip)\"").findAll(content).map { it.groupValues[1] }.toMutableList()
            val image = post.optString("jetpack_featured_media_url").ifEmpty { null }
            return Mod(post.getJSONObject("title").getString("rendered"), content, image, files)
        }
    }
}
