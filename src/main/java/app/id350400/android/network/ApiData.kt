/*
 * Keeps app data as JSON strings in the private "api_data" preferences and turns it back into
 * model objects with Gson. One eagerly created instance is shared through getInstance. Parsed
 * results are not kept, so each read parses the stored string again and sees the latest write.
 */
package app.id350400.android.network

import android.content.Context
import app.id350400.android.network.models.asyncDashboard.Value
import app.id350400.android.network.models.defaultData.DefaultData
import com.google.gson.Gson

/**
 * The app's stored data: the default data (the stored copy, else the bundled default_data.json)
 * and the pages that the home screen's "more" row hands to the page list.
 */
class ApiData private constructor() {

    fun getDefaultData(context: Context): DefaultData {
        // The bundled asset is read only while nothing is stored under default_data.
        val json = preferences(context).getString(DEFAULT_DATA, null)
            ?: context.assets.open("default_data.json").bufferedReader().use { it.readText() }
        return Gson().fromJson(json, DefaultData::class.java)
    }

    fun storeMorePagesData(context: Context, pages: ArrayList<Value>) {
        preferences(context).edit().putString(MORE_PAGES, Gson().toJson(pages)).apply()
    }

    /**
     * When nothing is stored, the "[]" default gives an empty list.
     */
    fun getMorePagesData(context: Context): List<Value> =
        Gson().fromJson(preferences(context).getString(MORE_PAGES, "[]"), Array<Value>::class.java).toList()

    private fun preferences(context: Context) =
        context.getSharedPreferences("api_data", Context.MODE_PRIVATE)

    companion object {
        const val DEFAULT_DATA = "default_data"
        private const val MORE_PAGES = "more_pages"
        private val instance = ApiData()

        fun getInstance() = instance
    }
}
