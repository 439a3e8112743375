/*
 * Serves as the base for fragments hosted in a BaseActivity. It inflates the layout whose id the
 * subclass returns, then, once the activity exists, runs initData, initViews, setListeners and
 * initEvents in that order. It also offers a toast, a login check based on a stored token, phone
 * dialing behind the CALL_PHONE runtime permission, and a cache of looked-up views that is emptied
 * when the view is destroyed. phoneNumber carries the number from callNumber to the permission
 * callback, so a grant that arrives later can still dial it.
 */
package com.lx.bluecollar.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.util.AppUtils

abstract class BaseFragment : Fragment() {
    private lateinit var contentView: View
    lateinit var baseActivity: BaseActivity
    private var phoneNumber: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast throws if the host activity is not a BaseActivity.
        baseActivity = activity as BaseActivity
        val layoutId = getLayoutId()
        // A non-positive id throws, so every subclass must return a real layout resource.
        if (layoutId > 0) {
            // The layout is inflated with a null parent, so the root's layout_* attributes from
            // the XML are not applied against any container.
            contentView = LayoutInflater.from(activity).inflate(layoutId, null)
            return contentView
        }
        throw Exception("invalid layout id")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Subclasses rely on this order; MsgFragment creates its presenter in initData, and
        // initViews then uses it.
        initData()
        initViews()
        setListeners()
        initEvents()
    }

    abstract fun getLayoutId(): Int
    abstract fun initData()
    abstract fun initViews()
    open fun setListeners() = Unit
    abstract fun initEvents()

    fun showToast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    fun isLoggedIn(): Boolean {
        // A user counts as logged in only when a non-empty string is stored under "token".
        val token = SpUtil.getString(context, "token")
        return !TextUtil.isEmptyOrNull(token)
    }

    // Removes every '-' from the number
    private fun removeDashes(phone: String): String {
        if (phone.contains("-")) {
            // For example, "138-0000-1234" splits into 138, 0000 and 1234 and is joined back as
            // 13800001234.
            val parts = phone.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return parts.joinToString("")
        }
        return phone
    }

    fun callNumber(phone: String) {
        // The number is kept in a field so onRequestPermissionsResult can dial it after the user
        // grants the permission.
        phoneNumber = removeDashes(phone)
        val perms = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            dialPhone(phoneNumber!!)
        } else {
            perms.add(Manifest.permission.CALL_PHONE)
            val arrayPerms = AppUtils.toStringArray(perms)
            // Below API 23 no request is made, so the call ends without dialing.
            if (perms.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayPerms, 1)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the request sent from callNumber; a grant dials the number that started it.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialPhone(phoneNumber!!)
        }
    }

    private fun dialPhone(phone: String) {
        // The permission is checked again here because ACTION_CALL needs CALL_PHONE.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityForResult(intent, 70)
        }
    }

    // findViewById cache
    private var viewCache: HashMap<Int, View?>? = null

    open fun findView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A cached null is treated as a miss, so an id that was not found is searched again on the
        // next call.
        var view = viewCache!![id]
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() { viewCache?.clear() }
    /**
     * The cached views belong to the destroyed hierarchy, so they are dropped before the view is
     * recreated.
     */
    override fun onDestroyView() { super.onDestroyView(); clearViewCache() }
}
