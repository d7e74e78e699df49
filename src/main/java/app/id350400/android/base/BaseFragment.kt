/*
 * Base for screens that build their UI from a view binding and hold a view model made from a
 * repository. onCreateView first inflates the binding through getFragmentBinding. It then asks
 * ViewModelProvider for the class from getViewModel, and builds it with the repository from
 * getFragmentRepository only when this fragment has none yet. Subclasses may read binding and
 * viewModel only after that call, since both are lateinit and throw if read earlier.
 */
package app.id350400.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.id350400.android.network.RemoteDataSource
import app.id350400.android.ui.activities.HomeActivity
import com.appmysite.baselibrary.titlebar.AMSTitleBar

abstract class BaseFragment<VM : ViewModel, B : ViewBinding, R> : Fragment() {

    protected lateinit var binding: B
    protected lateinit var viewModel: VM
    protected val remoteDataSource = RemoteDataSource()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = getFragmentBinding(inflater, container)
        // Hands the repository to the view model's only constructor.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.constructors[0].newInstance(getFragmentRepository()) as T
        }
        // The provider is scoped to this fragment, so a rebuilt view gets the same view model back
        // and the factory runs only once.
        viewModel = ViewModelProvider(this, factory).get(getViewModel())
        return binding.root
    }

    /**
     * The host activity must be a HomeActivity, or the cast throws.
     */
    fun addFragment(fragment: Fragment) {
        (requireActivity() as HomeActivity).addFragment(fragment)
    }

    /**
     * MENU opens the side menu; BACK goes back.
     */
    fun leftButtonHandle(type: AMSTitleBar.LeftButtonType, fragment: Fragment) {
        // Any other button type does nothing, and MENU needs the fragment's activity to be a
        // HomeActivity.
        if (type == AMSTitleBar.LeftButtonType.MENU)
            (fragment.requireActivity() as HomeActivity).openMenu()
        else if (type == AMSTitleBar.LeftButtonType.BACK)
            fragment.requireActivity().onBackPressed()
    }

    abstract fun getViewModel(): Class<VM>

    abstract fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun getFragmentRepository(): R
}
