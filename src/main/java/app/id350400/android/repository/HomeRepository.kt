/*
 * Fetches the dashboard and wraps the outcome, so any Exception, such as an HTTP error status or a
 * parse failure, becomes a Failure instead of being thrown.
 */
package app.id350400.android.repository

import app.id350400.android.network.ApiInterface
import app.id350400.android.network.Resource
import app.id350400.android.network.models.asyncDashboard.DashboardData

class HomeRepository(private val api: ApiInterface) {

    suspend fun getAsyncDashboard(url: String): Resource<DashboardData> = try {
        Resource.Success(api.getAsyncDashboard(url))
    } catch (e: Exception) {
        Resource.Failure(e)
    }
}
