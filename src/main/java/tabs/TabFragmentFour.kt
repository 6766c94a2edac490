/*
 * The main screen's fourth tab ("Moment"): the user's own statuses and the statuses of the other
 * users from the last 24 hours, unseen first. It follows the main screen's search and is
 * refreshed when the view model's status fetch ends. A row opens the status viewer; the main
 * screen's buttons on this tab add statuses, and the camera's result comes here to be posted.
 */
package tabs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.support.ChatRepository
import app.chat.ui.MyStatusAdapter
import app.chat.ui.StatusListAdapter
import app.discover.MainViewModel
import app.discover.state.MainViewState
import app.status.StatusManager
import app.status.UserSession
import app.ui.BaseFragment
import app.util.FileUtils
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.UserStatuses
import com.devlomi.hidely.hidelyviews.HidelyImageView
import com.town.chat.R
import com.zhihu.matisse.Matisse
import io.reactivex.android.schedulers.AndroidSchedulers

class TabFragmentFour : BaseFragment(), StatusListAdapter.OnStatusClickListener,
    MyStatusAdapter.StatusActionListener {

    private val viewModel: MainViewModel by activityViewModels()
    var statusAdapter: StatusListAdapter? = null
        private set
    private var myStatusesView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_four, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusAdapter = StatusListAdapter(ChatRepository.getInstance().statusesOrdered, true, requireContext(), this)
        val statusesView = view.findViewById<RecyclerView>(R.id.rv_statuses)!!
        statusesView.layoutManager = LinearLayoutManager(context)
        statusesView.adapter = statusAdapter
        myStatusesView = view.findViewById(R.id.rv_my_statuses)
        myStatusesView!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        viewModel.getMessageData().observe(viewLifecycleOwner) { query -> filterChats(query) }
        viewModel.getUiState().observe(viewLifecycleOwner) { state ->
            if (state is MainViewState.LoadingState) statusAdapter?.notifyDataSetChanged()
            if (state is MainViewState.ActivityResultState) postStatus(state)
        }
    }

    /**
     * The camera's status (request 9514): the photo (101) or video (102) it took, or the files
     * picked there (104), posted with the privacy chosen in its dialog. The text status screen
     * (9145) posts its status itself.
     */
    private fun postStatus(result: MainViewState.ActivityResultState) {
        val privacy = result.data.getStringExtra("statusType")
        if (result.requestCode != 9514 || privacy.isNullOrEmpty()) return
        // handled once: a view made again later is not handed the same result
        viewModel.clearState()
        val paths = when (result.resultCode) {
            101, 102 -> listOfNotNull(result.data.getStringExtra("path_result"))
            104 -> Matisse.obtainPathResult(result.data)
            else -> return
        }
        for (path in paths) {
            val isVideo = result.resultCode == 102 || FileUtils.isVideo(path)
            disposables.add(StatusManager().uploadStatus(path, if (isVideo) 2 else 1, isVideo, true, privacy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showMyStatuses() }, { Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_SHORT).show() }))
        }
    }

    override fun onResume() {
        super.onResume()
        showMyStatuses()
    }

    private fun showMyStatuses() {
        // The user's own statuses exist only once a first status was added.
        val mine = ChatRepository.getInstance().getUserStatuses(UserSession.uid)
        if (mine != null) {
            val adapter = MyStatusAdapter(mine.statuses, ArrayList(), requireContext())
            adapter.setListener(this)
            myStatusesView?.adapter = adapter
        }
    }

    override fun filterChats(query: String) {
        statusAdapter?.filter(query)
    }

    private fun openStatus(uid: String, statusId: String?) {
        val intent = Intent()
        intent.setClassName(requireContext(), "com.devlomi.fireapp.activities.ViewStatusActivity")
        intent.putExtra("uid", uid)
        if (statusId != null) intent.putExtra("extra-status-id", statusId)
        startActivity(intent)
    }

    override fun onStatusClick(view: View, status: UserStatuses, position: Int) {
        openStatus(status.userId, null)
    }

    override fun onStatusClick(view: View, iconView: HidelyImageView, status: Status) {
        openStatus(status.userId, status.statusId)
    }

    override fun onStatusLongClick(view: View, iconView: HidelyImageView, status: Status) {}
}
