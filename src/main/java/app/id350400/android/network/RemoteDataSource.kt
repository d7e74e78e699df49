/*
 * Builds Retrofit implementations of API interfaces, with a Gson converter for JSON replies; each
 * call builds a new Retrofit instance.
 */
package app.id350400.android.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RemoteDataSource {

    /**
     * The API's calls take full URLs from the default data, so the base URL is never used.
     */
    fun <Api> buildApi(api: Class<Api>): Api = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(api)
}
