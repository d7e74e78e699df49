/*
 * Hosts every screen in one container inside a drawer layout, starting with the home screen.
 * Screens are added on top of each other, not replaced. Each one goes on the back stack except the
 * fragment recorded through isHomeWebviewEnabled, so Back from that one finishes the activity.
 */
package app.id350400.android.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.id350400.android.R
import app.id350400.android.ui.fragments.HomeFragment

class HomeActivity : AppCompatActivity() {

    var isMenuEnabled = true

    /**
     * The fragment that stands in for the home screen; Back from it leaves the app.
     */
    private var homeWebview: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // After recreation the fragment manager restores the existing home screen, so adding it
        // again would give two.
        if (savedInstanceState == null) {
            val homeFragment = HomeFragment()
            homeFragment.arguments = Bundle().apply { putBoolean("fromBottom", true) }
            supportFragmentManager.beginTransaction().add(R.id.fl_container, homeFragment).commit()
        }
    }

    fun isHomeWebviewEnabled(fragment: Fragment) {
        homeWebview = fragment
    }

    fun removeSubFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    fun addFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment)
        // The check compares identity, so the recorded fragment must be this very instance.
        if (fragment !== homeWebview) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun openMenu() {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }
}
