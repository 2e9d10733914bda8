/*
 * Runs the splash screen: it resolves the API host through a chain of resolvers, reports which
 * resolver answered as an analytics event, then loads the remote system config and routes the
 * user. The resolver methods share resolverSource, which each stage overwrites, so initData reads
 * it only after resolveHost returns. The config observer sets up the Facebook and attribution
 * SDKs, shows the splash image and checks the app version. Unless a forced update stops it,
 * checkLogin then sends the user to login, main or profile completion, and fetches the user first
 * when the cached profile lacks a nickname or gender.
 */
package com.alsavik.app.ui

import android.net.Uri
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.alsavik.call.R
import attribution.AttributionConfig
import attribution.AttributionSdk
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.LogUtils
import com.alsavik.app.base.TransparentStatusBar2UI
import com.alsavik.app.bus.LiveDataBus
import com.alsavik.app.entity.AppEventEntity
import com.alsavik.app.entity.AppJsonConfig
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvvm.vm.SplashVM
import com.alsavik.app.util.ActivityRouteUtils
import com.alsavik.app.util.SnowFlake
import com.facebook.FacebookSdk
import com.google.gson.Gson
import databinding.ActivitySplashBinding
import dialog.MessageDialog
import dialog.UpdateDialog
import imageloader.ImageLoader
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Dns
import org.xbill.DNS.ARecord
import org.xbill.DNS.Lookup
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.Type
import storage.KeyValueStore

class SplashUI : TransparentStatusBar2UI<ActivitySplashBinding>() {
    companion object {
        /**
         * The setting (a system property) that replaces the public DNS resolvers: a comma-separated
         * list of "address[:port]".
         */
        const val DNS_SETTING = "alsavik.dns"
    }

    /**
     * Name of the stage that produced the latest addresses: "system", "custom" or "fallback". The
     * resolve methods write it and the dns_resolver event sends it.
     */
    private var resolverSource: String? = null

    private val viewModel by viewModels<SplashVM>()

    // System DNS first, then public resolvers, then fixed addresses
    @Throws(UnknownHostException::class)
    private fun resolveHost(hostname: String?): List<InetAddress> {
        if (hostname == null) {
            throw UnknownHostException("hostname == null")
        }

        try {
            // Set before the lookup so it is already correct when the lookup succeeds; if the
            // lookup throws, the later stages overwrite it.
            resolverSource = "system"

            return Dns.SYSTEM.lookup(hostname)
        } catch (_: Exception) {
        }

        // Each server is tried in order until one returns any A records; the setting replaces them.
        val servers = System.getProperty(DNS_SETTING)?.split(",") ?: listOf("1.1.1.1", "8.8.8.8")
        return resolveViaDns(servers, hostname)
    }

    private fun resolveViaDns(servers: List<String>, hostname: String): List<InetAddress> {
        // Shared across all servers. Addresses added before an exception (for example a record
        // failing the ARecord cast) stay in the list, carry into the next server's attempt and can
        // be returned at the end.
        val result: MutableList<InetAddress> = LinkedList()

        for (server in servers) {
            try {
                val resolver = SimpleResolver(server.substringBefore(':'))
                resolver.port = server.substringAfter(':', "53").toInt()
                val lookup = Lookup(hostname, Type.A)
                lookup.setResolver(resolver)
                lookup.run()

                if (lookup.result == Lookup.SUCCESSFUL) {
                    for (record in lookup.answers) {
                        val address = (record as ARecord).address
                        result.add(address)
                    }
                }

                if (result.isNotEmpty()) {
                    resolverSource = "custom"

                    return result
                }
            } catch (_: Exception) {
            }
        }

        // The fixed addresses are used only when no server added any address.
        return if (result.size == 0) fallbackAddresses(hostname) else result
    }

    private fun fallbackAddresses(hostname: String): List<InetAddress> {
        // Branches are chosen by substring match, checked in order, so a hostname containing both
        // substrings takes the first branch and any other name takes the last.
        if (hostname.contains("samplehub")) {
            return resolveWithAddresses(
                hostname,
                "203.0.113.10",
                "203.0.113.11",
                "203.0.113.12",
            )
        }

        if (hostname.contains("sampleapp")) {
            return resolveWithAddresses(
                hostname,
                "203.0.113.10",
                "203.0.113.11",
                "203.0.113.12",
            )
        }

        return resolveWithAddresses(
            hostname,
            "203.0.113.10",
            "203.0.113.11",
            "203.0.113.12",
        )
    }

    /**
     * Returns addresses that carry the requested hostname, so callers see the name they asked for.
     * Any address that fails to parse is skipped, so the list can be empty.
     */
    private fun resolveWithAddresses(hostname: String, vararg addresses: String): List<InetAddress> {
        resolverSource = "fallback"
        val result: MutableList<InetAddress> = LinkedList()

        for (address in addresses) {
            try {
                // getByName only parses an IP literal, and getByAddress pairs those bytes with the
                // hostname without a lookup.
                val inetAddress = InetAddress.getByAddress(
                    hostname,
                    InetAddress.getByName(address).address,
                )

                result.add(inetAddress)
            } catch (_: Exception) {
            }
        }

        return result
    }

    override fun initData() {
        super.initData()

        // Resolution and the event are best-effort: any failure is swallowed and fetchSystemConfig
        // still runs afterwards, so the flow does not depend on DNS success.
        lifecycleScope.launch {
            try {
                val uri = Uri.parse("https://call.sampleapp.example/api/v1/")
                // The lookups block on the network, so they run off the main thread.
                val address = withContext(Dispatchers.IO) { resolveHost(uri.host) }

                // The event is sent only when at least one address came back.
                if (address.isNotEmpty()) {
                    val entity = AppEventEntity()
                    var eventId = ""

                    try {
                        // The id is the generator's next id as a string; if creating or calling
                        // the generator throws, the current time in milliseconds is used instead.
                        val snowFlake = SnowFlake(1, 1)

                        eventId += snowFlake.nextId()
                    } catch (e: Exception) {
                        eventId += System.currentTimeMillis()
                    }

                    entity.eventId = eventId
                    entity.name = "dns_resolver"

                    val data = HashMap<String, Any?>()
                    data["host"] = uri.host
                    data["source"] = resolverSource
                    // The resolved InetAddress list is stored as it is.
                    data["addresses"] = address

                    entity.data = data

                    viewModel.uploadEvent(entity)
                }
            } catch (e: Exception) {
            }

            viewModel.fetchSystemConfig()
        }
    }

    override fun initObservers() {
        super.initObservers()

        // On success all SDK setup shares one try. A failure there, such as a null facebookAppId
        // hitting !!, skips the remaining setup steps, but the splash image and version check
        // still run. On failure the load-failed dialog is shown and no routing happens here.
        viewModel.getSystemConfig().observe(this) { response ->
            if (response.isSuccess) {
                try {
                    FacebookSdk.setApplicationId(response.data?.facebookAppId!!)
                    FacebookSdk.setClientToken(response.data?.facebookClientToken)
                    FacebookSdk.sdkInitialize(applicationContext, null)
                    FacebookSdk.setAutoLogAppEventsEnabled(true)

                    val myApplication = MyApplication.getInstance()
                    myApplication.setAppJsonConfig(
                        Gson().fromJson(
                            response.data?.appJsonConfig, AppJsonConfig::class.java,
                        ),
                    )

                    val attributionConfig = AttributionConfig.Builder()
                        .setFacebookAppId(response.data?.facebookAppId!!)
                        .build()

                    attributionConfig.setCallback(InitObserversCallback())

                    // The attribution key is stored under "solar_key" as well as passed to
                    // initialize below.
                    SPUtils.getInstance()
                        .put("solar_key", response.data?.otherAttributionKey)

                    AttributionSdk.getInstance()
                        .initialize(
                            applicationContext,
                            response.data?.otherAttributionKey,
                            attributionConfig,
                        ) {
                            // A result of 0 counts as success; any other code is only logged.
                            if (it == 0) {
                                LogUtils.d("Solar初始化成功")
                            } else {
                                LogUtils.d("Solar初始化失败")
                            }
                        }
                } catch (e: Exception) {
                    LogUtils.d(e.toString())
                }

                val image = response.data?.splash?.image

                if (image != null) {
                    ImageLoader
                        .load(
                            this,
                            image,
                            getViewBinding().ivWelcome,
                        )
                }

                val version = response.data?.appVersion

                // A forced update stops here; an optional one is broadcast before continuing
                if (version != null && version.latest == false && version.forceUpdate == true) {
                    // checkLogin is not called in this branch, so the user stays on the splash
                    // screen with the update dialog.
                    UpdateDialog
                        .show(supportFragmentManager, version)
                } else if (version != null && version.latest == false && version.forceUpdate == false) {
                    // Subscribers on the "update_app" channel get the version while routing
                    // carries on.
                    LiveDataBus.with("update_app")
                        .postValue(version)

                    checkLogin()
                } else {
                    checkLogin()
                }
            } else {
                MessageDialog.show(
                    supportFragmentManager,
                    R.string.load_failed_title,
                    R.string.load_failed_message,
                    false,
                    OnDialogActionCallback(this),
                )
            }
        }

        // Handles the fetchUser call made by checkLogin. A user with both nickname and gender goes
        // to main, any other user to profile completion, and the splash finishes either way. A
        // failed fetch shows the load-failed dialog with its own callback.
        viewModel.userLiveData.observe(this) {
            if (it.isSuccess) {
                if (!it.data?.user?.nickname.isNullOrEmpty() && !it.data?.user?.gender.isNullOrEmpty()) {
                    ActivityRouteUtils
                        .toMain(this)
                    finish()
                } else {
                    ActivityRouteUtils
                        .toCompleteProfile(this)
                    finish()
                }
            } else {
                MessageDialog.show(
                    supportFragmentManager,
                    R.string.load_failed_title,
                    R.string.load_failed_message,
                    false,
                    OnLoginDialogCallback(this),
                )
            }
        }
    }

    /**
     * Routes by login state. With no stored token the user goes to login. A token plus cached info
     * holding both nickname and gender goes straight to main. Otherwise fetchUser runs and the
     * userLiveData observer finishes the routing.
     */
    private fun checkLogin() {
        val token = KeyValueStore.getString("login_user_token")

        if (token.isNullOrEmpty()) {
            ActivityRouteUtils
                .toLogin(this)
            finish()
        } else {
            val userInfo = MyApplication.getUserInfo()

            // A null userInfo counts as incomplete, because ?. yields null and isNullOrEmpty is
            // then true.
            if (userInfo?.nickname.isNullOrEmpty() || userInfo?.gender.isNullOrEmpty()) {
                viewModel.fetchUser()
            } else {
                ActivityRouteUtils
                    .toMain(this)
                finish()
            }
        }
    }
}
