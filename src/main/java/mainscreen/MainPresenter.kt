/*
 * Feeds the mod list request into the main screen. ModsResponseListener turns each post in the
 * JSON array into a Mod, replaces ModsStore.mods with them and passes that same list to the view,
 * or shows the error text. MainBackPressedCallback makes back close the whole activity.
 */
package mainscreen

import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.android.volley.VolleyError
import model.Mod
import org.json.JSONArray
import storage.ModsStore

interface MainView {
    fun showMods(mods: MutableList<Mod>)
    fun showMessage(message: String)
    fun provideContext(): Context
}

class MainPresenter(val view: MainView)

class ModsResponseListener(val presenter: MainPresenter, val type: Int) : Response.Listener<JSONArray>,
    Response.ErrorListener {

    override fun onResponse(response: JSONArray) {
        ModsStore.mods = MutableList(response.length()) { Mod(response.getJSONObject(it)) }
        presenter.view.showMods(ModsStore.mods)
    }

    /**
     * Volley errors may lack a message; then their toString is shown instead.
     */
    override fun onErrorResponse(error: VolleyError) = presenter.view.showMessage(error.message ?: error.toString())
}

class MainBackPressedCallback(val fragment: Fragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = fragment.requireActivity().finish()
}
