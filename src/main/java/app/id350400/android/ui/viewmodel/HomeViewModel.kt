/*
 * Loads the dashboard in viewModelScope and publishes the Resource through read-only LiveData. The
 * work stops when the view model is cleared. The value is set on the main thread, and overlapping
 * calls publish in the order they finish.
 */
package app.id350400.android.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.id350400.android.network.Resource
import app.id350400.android.network.models.asyncDashboard.DashboardData
import app.id350400.android.repository.HomeRepository
import kotlinx.coroutines.launch

class HomeViewModel(private val repository: HomeRepository) : ViewModel() {

    private val _dashboardData = MutableLiveData<Resource<DashboardData>>()
    val dashboardData: LiveData<Resource<DashboardData>> = _dashboardData

    fun getAsyncDashboard(url: String) {
        viewModelScope.launch { _dashboardData.value = repository.getAsyncDashboard(url) }
    }
}
