/*
 * Runs a filtered, debounced title search for a session and shows the hits in a RecyclerView. Each
 * edit to the search field is stripped to ASCII letters, digits, whitespace, underscore and
 * hyphen. Queries of three or more characters go to the search API, tagged with the current value
 * of counter. A reply only reaches the list if counter has not moved since that request was sent.
 * The spinner only styles itself and bumps counter, so picking a sort option discards any reply
 * still pending. The session id comes from the arguments Bundle that newInstance fills.
 */
package com.elbedex.tv.leanback.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elbedex.tv.leanback.R
import com.elbedex.tv.leanback.api.MovieCategoryApi
import com.elbedex.tv.leanback.ilnterface.IOnBackPressed
import com.elbedex.tv.leanback.model.Search
import com.elbedex.tv.leanback.model.Title
import com.elbedex.tv.leanback.model.hideKeyboard
import com.elbedex.tv.leanback.model.showKeyboard
import com.elbedex.tv.leanback.model.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentSearch : Fragment(), IOnBackPressed {

    private var rv_childsearch: RecyclerView? = null
    private var edtSearch: EditText? = null
    private var session: String? = null
    /**
     * Request sequence number: incremented by each text edit and each spinner selection, and reset
     * to 0 after results are shown or the fragment is destroyed.
     */
    internal var counter = 0
    private val adapterSet: SearchAdapter by lazy { SearchAdapter() }
    /**
     * Holds the last filtered query of three or more characters.
     */
    private var qSearch: String = ""


    /**
     * Focusing the field here fires the focus listener set in onViewCreated, which raises the soft
     * keyboard each time the fragment starts.
     */
    override fun onStart() {
        edtSearch?.isFocusable = true
        edtSearch?.requestFocus()
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the sequence so a recreated fragment starts numbering from 0.
        counter = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_childsearch = view.findViewById(R.id.ShowSearch)
        edtSearch = view.findViewById(R.id.Search)
        // Without arguments, session stays null and is still passed to the API.
        arguments?.let {
            session = it.getString(SESSION_KEY)
        }

        // Runs after the view exists, because addSpinner looks up the spinner through view!!.
        addSpinner()

        edtSearch?.run {
            // Keeps the keyboard in step with focus: shown on gain, hidden on loss.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.showKeyboard()
                } else {
                    v.hideKeyboard()
                }
            }

            addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Snapshot taken before the request; for example, typing "abc" then "abcd"
                    // sends 3 and 4, so a late reply for 3 is dropped.
                    counter += 1
                    // Detach while rewriting the text so the edit does not re-trigger this watcher
                    removeTextChangedListener(this)
                    // For example, "ab!c" becomes "abc", and that is written back into the field.
                    val temp = s.toString().replace("[^a-z0-9A-Z\\s_\\-]".toRegex(), "")
                    s?.replace(0, s.length, temp)
                    addTextChangedListener(this)

                    // The length is read after the rewrite, so only allowed characters count
                    // toward the three-character minimum.
                    if (s?.length!! >= 3) {
                        qSearch = temp
                        doSearch(qSearch, counter)
                    } else {
                        // Too-short queries clear the current results without calling the API.
                        rv_childsearch?.removeAllViewsInLayout()
                    }

                }
            })
        }

    }

    /**
     * Enqueues the request asynchronously; the callback decides between an error toast, clearing
     * the list or showing titles, based on status, count and whether sentCounter still matches
     * counter.
     */
    private fun doSearch(strSearch: String = "", sentCounter: Int) {
        MovieCategoryApi.MovieCategory.movieType_api.item_Search(session, strSearch)
                .enqueue(object : Callback<Search> {
                    override fun onResponse(call: Call<Search>, response: Response<Search>) {
                        // Every field is read null-safely, so a missing body leaves data, titles,
                        // count and status null.
                        val data = response.body()?.data
                        val titles = data?.result_titles
                        val count = data?.result_count
                        val status = response.body()?.status
                        // Any non-2xx reply, or a body whose status is not "ok", ends here.
                        // When the body is missing, the template prints status as "null".
                        if ((response.isSuccessful && status == "ok").not()) {
                            context?.toast(
                                "$status : เกิดข้อผิดพลาดในการโหลดข้อมูลกรุณาลองใหม่อีกครั้ง"
                            )
                        } else if (count == 0) {
                            // A null count (no data) does not match 0 and falls through to the
                            // later branches.
                            rv_childsearch?.removeAllViewsInLayout()
                        } else if (strSearch.isNotEmpty() && sentCounter == counter) {
                            // Only the response to the latest keystroke updates the results
                            titles?.let {
                                showSearch(it)
                                // Resetting lets the next edit start a fresh sequence from 1.
                                counter = 0
                            }
                        } else if (strSearch.isEmpty()) {
                            context?.toast(
                                "โปรดใส่ชื่อหนังที่ต้องการค้นหา"
                            )
                        }
                    }

                    // Network or parsing failures show the throwable's message, which may be null,
                    // followed by a fixed text.
                    override fun onFailure(call: Call<Search>, t: Throwable) {
                        context?.toast(
                            "${t.message} : ไม่สามารถเชื่อมต่อกับเซิฟเวอร์ได้กรุณาลองใหม่อีกครั้ง"
                        )
                    }
                })
    }

    /**
     * Tells the lazily created shared adapter its data changed so the RecyclerView rebinds;
     * rv_childsearch must already be set by onViewCreated.
     */
    private fun showSearch(item: List<Title>) {
        rv_childsearch!!.apply {
            adapterSet.apply {
                notifyDataSetChanged()
            }
        }
    }

    private fun addSpinner() {
        // The resource array needs at least three entries, because indices 0 and 2 are overwritten
        // with English labels.
        val sortCon = resources.getStringArray(R.array.listFilterCategory)
        sortCon[0] = "Alphabetical"
        sortCon[2] = "Date Added"

        // The same layout serves both the closed spinner and its drop-down rows.
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, sortCon)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        view!!.findViewById<View>(R.id.spinner_filter).run {
            (this as Spinner).adapter = adapter
        }
        // Highlights the spinner with the focus colour while it has focus and clears the
        // background otherwise.
        view!!.findViewById<View>(R.id.spinner_filter).run {
            (this as Spinner).setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) this.setBackgroundResource(R.color.colorFocus) else this.setBackgroundResource(
                        R.color.transparent
                )
            }
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                ) {
                    val sortBy = adapter.getItem(position)
                    // Moving counter means any search reply still in flight no longer matches its
                    // sentCounter and is ignored.
                    counter += 1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Reports false for every back press; the fragment keeps no navigation state of its own.
     */
    override fun onBackPressed(): Boolean {
        return false

    }

    companion object {
        private const val SESSION_KEY = "Session_id"


        /**
         * Keeps the session id in arguments, which the framework restores on recreation, and
         * onViewCreated reads it back.
         */
        fun newInstance(session_id: String?) = FragmentSearch().apply {
            arguments = Bundle().apply {
                putString(SESSION_KEY, session_id)
            }
        }
    }
}
