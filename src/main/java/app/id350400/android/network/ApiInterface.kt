/*
 * Declares the dashboard call, which takes its full URL per call through @Url.
 */
package app.id350400.android.network

import app.id350400.android.network.models.asyncDashboard.DashboardData
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiInterface {

    @GET
    suspend fun getAsyncDashboard(@Url url: String): DashboardData
}
