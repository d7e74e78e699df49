/*
 * A screen that shows only the back-button title bar, with its heading taken from the arguments.
 */
package app.id350400.android.ui.fragments

import app.id350400.android.base.TitledFragment

class CategoryFragment : TitledFragment()
