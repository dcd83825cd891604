/*
 * Shows a paged list of the signed-in user's notifications in two sections, today and earlier, and
 * handles taps on them. onCreate wires the views, then starts the first loadData call only when a
 * notification token, an institute id and a logged-in state are all present; otherwise it closes
 * at once. loadData posts one page request and turns each accepted JSON row into a
 * NotificationDataModel added to notifyTodayList or notifyEarlierList. On the UI thread it then
 * updates the section headers and empty text and calls populateData for both lists. Reaching the
 * bottom of the scroll asks for the next page, swipe-to-refresh restarts from page 1, and the
 * loading flag keeps requests one at a time.
 */
package com.lormerex.android.modules.notificationcenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.Request
import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.firebase.messaging.CMCategory
import com.lormerex.android.modules.firebase.messaging.CMManager
import com.lormerex.android.modules.navbar.NavBar
import com.lormerex.android.utils.Fonts
import com.lormerex.android.utils.Functions
import com.lormerex.android.utils.managers.ApiManager
import com.lormerex.creatoravr.R
import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns RESULT_OK with an empty intent on back or when not signed in. When an assigned lesson or
 * publish request notification is tapped, it returns NotificationRequestCode with a "link" extra
 * instead.
 */
class NotificationCenterActivity : AppCompatActivity() {

    private lateinit var navBar: NavBar
    private lateinit var btnRight: ImageButton
    private lateinit var btnLeft: ImageButton
    private lateinit var emptyViewText: TextView
    private lateinit var todaySectionTitle: TextView
    private lateinit var earlierSectionTitle: TextView
    private lateinit var loadMore: TextView

    private lateinit var scrollView: ScrollView
    private lateinit var notificationTodayListView: LinearLayout
    private lateinit var notificationEarlierListView: LinearLayout

    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Created only in onCreate's signed-in branch. loadData reads it, so loadData must not run
     * unless that branch has run first.
     */
    private lateinit var api: ApiManager
    /**
     * Read once in onCreate and sent as Token in every request body, next to instituteId as
     * InstituteId.
     */
    private lateinit var ntfToken: String
    private lateinit var instituteId: String
    /**
     * True from the start of a request until its callback begins. While it is set, loadData
     * returns at once, so scroll and refresh triggers never run two requests together.
     */
    private var loading: Boolean = false

    /**
     * Next page to request, counting from 1. Swipe-to-refresh resets it to 1; it advances by one
     * only after a response holding at least one row with Status 1 and a positive Id.
     */
    private var pageNumber: Int = 1
    /**
     * Rows per page, sent as the string "10" in RowsOfPage.
     */
    private var limit: Int = 10

    /**
     * Parses each row's Created text into a date so it can be compared with startOfDay.
     */
    private val dateFormatter = Functions.Base.dateFormat()
    /**
     * Computed once when the activity is constructed, so the today/earlier boundary does not move
     * while the screen stays open. Each row's Created time, converted to seconds, is compared
     * against it.
     */
    private val startOfDay = Functions.Base.startOfDay()

    /**
     * Both lists grow page by page and are emptied only by a refresh. populateData walks them in
     * full on every response and skips rows it has already shown.
     */
    val notifyTodayList: MutableList<NotificationDataModel> = ArrayList()
    val notifyEarlierList: MutableList<NotificationDataModel> = ArrayList()
    /**
     * Models that already have a row on screen. populateData checks it with contains to choose
     * between inflating a new row and restyling the existing one.
     */
    val addedList: MutableList<NotificationDataModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_center)

        this.navBar = findViewById(R.id.navBar)
        this.btnRight = navBar.findViewById(R.id.btnRight)

        btnRight.visibility = View.GONE

        this.btnLeft = navBar.findViewById(R.id.btnLeft)

        // Closes with RESULT_OK and an empty intent, the same result as the not-signed-in path in
        // onCreate.
        this.btnLeft.setOnClickListener {
            // set resulting intent
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)

            // animate to close
            finish()
            // Called after finish so the closing transition uses these slide animations instead of
            // the default one.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        this.emptyViewText = findViewById(R.id.emptyViewText)
        this.todaySectionTitle = findViewById(R.id.todaySectionTitle)
        this.earlierSectionTitle = findViewById(R.id.earlierSectionTitle)
        this.loadMore = findViewById(R.id.loadMore)

        this.todaySectionTitle.text =
            CommonHelper.getStringByResource(this, R.string.notification_today)
        this.earlierSectionTitle.text =
            CommonHelper.getStringByResource(this, R.string.notification_earlier)
        this.loadMore.text =
            CommonHelper.getStringByResource(this, R.string.label_loading)

        val title = CommonHelper.getStringByResource(this, R.string.notification_center_title)
        this.navBar.setTitleText(title)

        this.emptyViewText.typeface = Functions.Base.font(this, Fonts.Bold)
        this.todaySectionTitle.typeface = Functions.Base.font(this, Fonts.Bold)
        this.earlierSectionTitle.typeface = Functions.Base.font(this, Fonts.Bold)
        this.loadMore.typeface = Functions.Base.font(this, Fonts.Light)

        this.scrollView = findViewById(R.id.scrollView)
        // Fires on every scroll change; the bottom check below decides whether anything loads.
        // Triggers that arrive while a request is pending are dropped by the loading flag in
        // loadData.
        this.scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            val view = this.scrollView.getChildAt(this.scrollView.childCount - 1)
            // diff is how far the bottom of the last child lies below the visible window. Example:
            // child bottom 2400, viewport height 1600 and scrollY 800 give diff 0, so the next
            // page loads; scrollY 700 gives 100, so nothing happens.
            val diff = view.bottom - (this.scrollView.height + this.scrollView.scrollY)
            // load the next page once the bottom is reached
            if (diff < 1) {
                // Shown before the request starts; the response handler fades it out and hides it
                // again.
                this.loadMore.visibility = View.VISIBLE
                loadData(false)
            }
        }

        this.notificationTodayListView = findViewById(R.id.notificationTodayListView)
        this.notificationEarlierListView = findViewById(R.id.notificationEarlierListView)

        this.refreshLayout = findViewById(R.id.refreshLayout)
        // Restarts paging at page 1. loadData(true) then empties both lists and both containers
        // before adding the first page again.
        this.refreshLayout.setOnRefreshListener {
            this.pageNumber = 1

            // show load more
            this.loadMore.visibility = View.VISIBLE
            // change empty view
            this.emptyViewText.text =
                CommonHelper.getStringByResource(this, R.string.notification_retrieving)
            // 16sp matches the size restored after a non-empty load; an empty result switches the
            // text to 24sp.
            this.emptyViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            loadData(true)
        }

        val todaySectionTitle = findViewById<TextView>(R.id.todaySectionTitle)
        todaySectionTitle.typeface = Functions.Base.font(this, Fonts.Bold)

        val earlierSectionTitle = findViewById<TextView>(R.id.earlierSectionTitle)
        earlierSectionTitle.typeface = Functions.Base.font(this, Fonts.Bold)

        this.ntfToken = CommonHelper.getNTFToken(this)
        this.instituteId = CommonHelper.getInstituteId(this)

        // All three conditions must hold. Otherwise the screen closes without creating api, so
        // nothing may call loadData on that path.
        if ((this.ntfToken.isNotEmpty()
                    && this.instituteId.isNotEmpty())
            && CommonHelper.isLoggedIn(this)
        ) {
            this.api = ApiManager()
            // First page, appended without clearing anything.
            loadData(false)
        } else {
            // set resulting intent
            val resultIntent = Intent()
            setResult(RESULT_OK, resultIntent)

            // animate close
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    /**
     * Builds new rows and restyles existing ones for the today section. It runs inside the
     * UI-thread block at the end of each loadData response.
     */
    fun populateTodayData() {
        populateData(this.notifyTodayList, this.notificationTodayListView)
    }

    /**
     * Same as populateTodayData, for the earlier section and its container.
     */
    fun populateEarlierData() {
        populateData(this.notifyEarlierList, this.notificationEarlierListView)
    }

    /**
     * Walks every model in order, with index as its position in array. A model not yet in
     * addedList gets a new row appended to targetView and is recorded. A model already shown has
     * its row, found by matching id in the row tags, restyled for its current position, because a
     * later page can turn a former last row into a middle row. Example: three rows are styled top,
     * middle, bottom; after a page adds two more, the row at index 2 becomes a middle row with its
     * divider shown, and index 4 becomes the bottom.
     */
    private fun populateData(array: List<NotificationDataModel>, targetView: LinearLayout) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var index = 0
        for (model in array) {
            if (!this.addedList.contains(model)) {
                // Inflated without a parent, so layout attributes on the item's root are not
                // applied. addView below gives it default LinearLayout parameters instead.
                val view = inflater.inflate(R.layout.notification_item_layout, null)
                // The model is kept in the tag so the click handler and the restyle pass can find
                // it again.
                view.tag = model
                // Reads the model back from the tag when tapped; a row whose tag is not a
                // NotificationDataModel does nothing.
                view.setOnClickListener { v ->
                    val source = v.tag as? NotificationDataModel

                    source?.let {
                        // update read status
                        CMManager.updateReadStatus(this, source.id)

                        // Assigned lesson and publish request notifications close this screen and
                        // hand their link back to the caller. The two marketplace categories
                        // checked inside open their link with ACTION_VIEW. Any other category only
                        // gets its read status updated.
                        if (!source.category.equals(CMCategory.AssignedLesson.toString())
                            && !source.category.equals(CMCategory.RequestPublish.toString())
                        ) {
                            if (source.category.equals(CMCategory.MarketplacePriceUpdated.toString())
                                || source.category.equals(CMCategory.MarketplaceAlternativeAsset.toString())
                            ) {
                                // open the website in browser
                                val urlIntent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(source.link))
                                // The stored link is used as is. For a RedirectUrl object it
                                // already starts with BrowserActivity.START_URL.
                                startActivity(urlIntent)
                            }
                        } else {
                            // create return intent
                            val returnIntent = Intent()
                            // set value on return intent
                            returnIntent.putExtra("link", source.link)
                            // The result code is NotificationRequestCode rather than RESULT_OK,
                            // and the link travels in the "link" extra.
                            setResult(Functions.Base.NotificationRequestCode, returnIntent)

                            // animate to close
                            finish()
                            overridePendingTransition(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                            )
                        }
                    }
                }

                val notifyIcon = view.findViewById<ImageView>(R.id.notifyIcon)
                // Fallback icon for any category not matched below. loadData stores model.category
                // lowercased, so each CMCategory string compared here matches only if it is
                // lowercase too.
                var iconDrawable = R.drawable.notification_logo

                if (model.category.equals(CMCategory.AssignedLesson.toString())) {
                    iconDrawable = R.drawable.notification_assigned_lesson
                } else if (model.category.equals(CMCategory.MarketplacePriceUpdated.toString())) {
                    iconDrawable = R.drawable.notification_marketplace_price_updated
                } else if (model.category.equals(CMCategory.MarketplaceAlternativeAsset.toString())) {
                    iconDrawable = R.drawable.notification_marketplace_alternative_asset
                } else if (model.category.equals(CMCategory.MarketplaceFreeAsset.toString())) {
                    iconDrawable = R.drawable.notification_marketplace_free_asset
                } else if (model.category.equals(CMCategory.MarketplaceAssetUploaded.toString())) {
                    iconDrawable = R.drawable.notification_marketplace_asset_uploaded
                } else if (model.category.equals(CMCategory.MarketplaceGeneric.toString())) {
                    iconDrawable = R.drawable.notification_marketplace_generic
                } else if (model.category.equals(CMCategory.RequestPublish.toString())) {
                    iconDrawable = R.drawable.notification_request_publish
                }
                notifyIcon.setImageResource(iconDrawable)

                // An empty thumbnail keeps the category icon. Otherwise Picasso loads the image
                // into the same ImageView, replacing the icon once it arrives.
                if (model.thumbnail.isNotEmpty()) {
                    Picasso.get().load(model.thumbnail)
                        .into(notifyIcon)
                }

                val notifyTitle = view.findViewById<TextView>(R.id.notifyTitle)
                // The message is HTML. Compact mode separates block elements with single line
                // breaks.
                notifyTitle.text =
                    Html.fromHtml(model.message, Html.FROM_HTML_MODE_COMPACT)

                // change font depending if value is true or false
                if (model.read) {
                    notifyTitle.typeface = Functions.Base.font(this, Fonts.Regular)
                } else {
                    notifyTitle.typeface = Functions.Base.font(this, Fonts.Bold)
                }

                val notifyTime = view.findViewById<TextView>(R.id.notifyTime)
                // timeAgo receives the raw Created text that loadData kept in model.time.
                notifyTime.text = Functions.Base.timeAgo(model.time)

                // Uses the same rule as the title, one weight lighter: Light when read, Regular
                // when unread.
                if (model.read) {
                    notifyTime.typeface = Functions.Base.font(this, Fonts.Light)
                } else {
                    notifyTime.typeface = Functions.Base.font(this, Fonts.Regular)
                }

                // The background shape depends on position in array, with a read or unread
                // variant: a single row uses the both drawable, index 0 the top one, the last
                // index the bottom one, and all others the plain one. The divider is hidden on the
                // single and last rows.
                val notifyLine = view.findViewById<TextView>(R.id.notifyLine)

                // set background and line depending on position
                if (array.size == 1) {
                    // change background depending if value is true or false
                    if (model.read) {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_read_both,
                            null
                        )
                    } else {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_unread_both,
                            null
                        )
                    }
                    notifyLine.visibility = View.GONE
                } else if (index == 0) {
                    // change background depending if value is true or false
                    if (model.read) {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_read_top,
                            null
                        )
                    } else {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_unread_top,
                            null
                        )
                    }
                } else if (index == array.size - 1) {
                    // change background depending if value is true or false
                    if (model.read) {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_read_bottom,
                            null
                        )
                    } else {
                        view.background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.notification_item_unread_bottom,
                            null
                        )
                    }
                    notifyLine.visibility = View.GONE
                } else if (model.read) {
                    // change background depending if value is true or false
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.notification_item_read,
                        null
                    )
                } else {
                    view.background = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.notification_item_unread,
                        null
                    )
                }

                // Rows are appended in the order their models first reach this loop.
                targetView.addView(view)
                // Recording the model here makes later calls take the restyle branch for it
                // instead of inflating a second row.
                this.addedList.add(model)
            } else {
                // Scans the children for the row whose tagged model has the same id. A null child
                // or a tag of another type is skipped by the safe calls.
                val childCount = targetView.childCount
                for (i in 0..childCount) {
                    val childView: View? = targetView.getChildAt(i)
                    val source = childView?.tag as? NotificationDataModel

                    source?.let {
                        if (source.id == model.id) {
                            val notifyLine = childView.findViewById<TextView>(R.id.notifyLine)
                            // A former last row gets its divider back; the last row hides it again below.
                            notifyLine.visibility = View.VISIBLE

                            // set background and line depending on position
                            if (array.size == 1) {
                                // change background depending if value is true or false
                                if (model.read) {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_read_both,
                                        null
                                    )
                                } else {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_unread_both,
                                        null
                                    )
                                }
                                notifyLine.visibility = View.GONE
                            } else if (index == 0) {
                                // change background depending if value is true or false
                                if (model.read) {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_read_top,
                                        null
                                    )
                                } else {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_unread_top,
                                        null
                                    )
                                }
                            } else if (index == array.size - 1) {
                                // change background depending if value is true or false
                                if (model.read) {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_read_bottom,
                                        null
                                    )
                                } else {
                                    childView.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.notification_item_unread_bottom,
                                        null
                                    )
                                }
                                notifyLine.visibility = View.GONE
                            } else if (model.read) {
                                // change background depending if value is true or false
                                childView.background = ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.notification_item_read,
                                    null
                                )
                            } else {
                                childView.background = ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.notification_item_unread,
                                    null
                                )
                            }
                        }
                    }
                }
            }
            // index counts every model, shown or new, so it always matches the model's position in
            // array.
            index += 1
        }
    }

    /**
     * Builds the request body from the token, institute id, page number and page size, posts it
     * through api, and handles the answer in the callback. deleteExisting is true only for
     * swipe-to-refresh.
     */
    private fun loadData(deleteExisting: Boolean) {
        // Set when the response holds at least one row with Status 1 and a positive Id. That still
        // counts even if the row is later dropped for empty fields, an unparsable Parameter or no
        // usable redirect; only a set flag advances pageNumber.
        var loaded = false

        // A call made while a request is pending is ignored, not queued.
        if (this.loading) {
            return
        }

        this.loading = true
        if (this.api != null) {
            val requestData = JSONObject()
            requestData.put("Token", this.ntfToken)
            requestData.put("InstituteId", this.instituteId)
            // Example: on the third page the body carries PageNumber "3" and RowsOfPage "10", both
            // as strings.
            requestData.put("PageNumber", this.pageNumber.toString())
            requestData.put("RowsOfPage", this.limit.toString())

            api.setup(
                this,
                "/Notification/NTFGetUserNotificationByInstitute",
                requestData,
                Request.Method.POST
            )
            // The error flag is not read. loading is reset first, so a new loadData call may start
            // as soon as this callback begins.
            api.call { response: JSONArray?, error: Boolean ->
                loading = false

                // An empty answer (no notifications, or past the last page) comes as an error and is
                // shown as a page without items.
                run {
                    (response ?: JSONArray()).let { response ->
                        // delete existing items when refresh layout using swipe to refresh
                        if (deleteExisting) {
                            // Every model built below has an id made from a positive integer, so
                            // this condition holds for all of them and both lists end up empty.
                            notifyTodayList.removeAll {
                                it.id.isNotEmpty()
                            }

                            notifyEarlierList.removeAll {
                                it.id.isNotEmpty()
                            }

                            // Queued before the populate block at the end of the callback, so the
                            // containers are already empty when the first page is added back.
                            runOnUiThread {
                                notificationTodayListView.removeAllViews()
                                notificationEarlierListView.removeAllViews()
                            }
                        }

                        val length = response.length()
                        for (i in 0 until length) {
                            val item = response.getJSONObject(i)

                            // Rows without Status 1 are skipped and do not count toward loaded.
                            if (item.has("Status") && item.getInt("Status") == 1) {
                                val id = item.getInt("Id")

                                // Ids of 0 or less are skipped as well.
                                if (id > 0) {
                                    val message = item.getString("Message")
                                    val category = item.getString("Category")
                                    val parameter = item.getString("Parameter")
                                    val created = item.getString("Created")
                                    val thumbnail = item.getString("Thumbnail")
                                    val read = item.getBoolean("IsRead")

                                    // Message, Category, Parameter and Created must all be
                                    // non-empty. Thumbnail may hold anything, including the text
                                    // "null".
                                    if (message.isNotEmpty() && category.isNotEmpty() && parameter.isNotEmpty() && created.isNotEmpty()) {
                                        try {
                                            // Parameter is itself a JSON string. If it does not
                                            // parse, the empty catch drops the row; a Parameter
                                            // without RedirectUrl is dropped too.
                                            val jsonParam = JSONObject(parameter)
                                            // set data
                                            if (jsonParam.has("RedirectUrl")) {
                                                var redirect: String? = null
                                                // RedirectUrl is tried first as an object, whose
                                                // Primary path is appended to
                                                // BrowserActivity.START_URL; for example, Primary
                                                // "/lesson/42" yields START_URL + "/lesson/42". An
                                                // object without Primary leaves redirect null, and
                                                // the row is dropped.
                                                try {
                                                    val links = jsonParam.getJSONObject("RedirectUrl")
                                                    if (links.has("Primary")) {
                                                        val primaryLink = links.getString("Primary")
                                                        // set full URL
                                                        redirect = BrowserActivity.START_URL + primaryLink
                                                    }
                                                } catch (e: JSONException) {
                                                    // the redirect is a plain link instead of an object
                                                    redirect = jsonParam.getString("RedirectUrl")
                                                }

                                                // A blank link also drops the row.
                                                redirect?.let { link ->
                                                    if (link.isNotEmpty()) {

                                                        // get date
                                                        val date = dateFormatter.parse(created)

                                                        // create new data model
                                                        val model = NotificationDataModel()
                                                        model.id = id.toString()
                                                        model.time = created
                                                        model.message = message
                                                        // Lowercased here, so the category checks in
                                                        // populateData compare against this form.
                                                        model.category = category.lowercase()
                                                        model.link = link
                                                        model.read = read
                                                        model.thumbnail = ""

                                                        // A JSON null read with getString arrives as the
                                                        // text "null"; it is kept out so the row shows its
                                                        // category icon.
                                                        if (thumbnail != "null") {
                                                            model.thumbnail = thumbnail
                                                        }

                                                        // getTime is in milliseconds, so dividing by 1000
                                                        // compares seconds with startOfDay. Example:
                                                        // 1700000000500 ms becomes 1700000000 and goes to
                                                        // today only if it is greater than startOfDay; a row
                                                        // exactly at startOfDay goes to earlier.
                                                        if ((date.time / 1000) > startOfDay) {
                                                            notifyTodayList.add(model)
                                                        } else {
                                                            notifyEarlierList.add(model)
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (e: JSONException) {}
                                    }

                                    loaded = true
                                }
                            }
                        }

                        // An answer with no qualifying rows, including the empty array used for an
                        // error, leaves pageNumber unchanged. Reaching the bottom again then asks
                        // for the same page.
                        if (loaded) {
                            pageNumber += 1
                            Log.e("pageNumber", pageNumber.toString())
                        }

                        // Every view update for this response happens here, after both lists are
                        // final.
                        runOnUiThread {
                            refreshLayout.isRefreshing = false

                            // hide load more
                            loadMore.animate().alpha(0.0f).setDuration(300)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        // Restored after the fade so the next time the row is made
                                        // visible it shows at 0.7 alpha instead of staying
                                        // transparent.
                                        loadMore.alpha = 0.7f
                                        loadMore.visibility = View.GONE
                                    }
                                })

                            // show each section title depending on data
                            if (notifyTodayList.size > 0) {
                                // Each section title follows its own list: visible when it has
                                // items, gone otherwise.
                                todaySectionTitle.visibility = View.VISIBLE
                            } else {
                                todaySectionTitle.visibility = View.GONE
                            }

                            if (notifyEarlierList.size > 0) {
                                earlierSectionTitle.visibility = View.VISIBLE
                            } else {
                                earlierSectionTitle.visibility = View.GONE
                            }

                            if (notifyTodayList.size == 0 && notifyEarlierList.size == 0) {
                                // show empty message
                                emptyViewText.visibility = View.VISIBLE
                                // change to empty data message
                                emptyViewText.text =
                                    CommonHelper.getStringByResource(
                                        this@NotificationCenterActivity,
                                        R.string.notification_empty
                                    )
                                // 24sp for the empty message, versus 16sp for the retrieving text
                                // restored in the other branch.
                                emptyViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                            } else {
                                // hide the empty view text
                                emptyViewText.visibility = View.GONE
                                // reset empty view back to loading state
                                emptyViewText.text =
                                    CommonHelper.getStringByResource(
                                        this@NotificationCenterActivity,
                                        R.string.notification_retrieving
                                    )
                                emptyViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            }

                            // populate the data
                            populateTodayData()
                            // Both sections are populated after the header and empty-text updates,
                            // today first. Each pass appends new rows and restyles rows already on
                            // screen.
                            populateEarlierData()
                        }
                    }
                }
            }
        }
    }

}
