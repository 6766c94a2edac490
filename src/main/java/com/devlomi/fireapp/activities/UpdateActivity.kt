/*
 * Shows an update screen whose button opens the app's update link. It also leaves for the main
 * screen when an ExitEvent arrives on the default EventBus. The subscription exists only between
 * onResume and onPause, so the event is acted on only while this screen is in the foreground.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import events.ExitEvent
import com.town.chat.R.id as ViewIds
import app.util.CallActionType
import com.devlomi.fireapp.activities.main.MainActivity
import com.town.chat.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpdateActivity : AppCompatActivity() {
    private fun openUpdateLink(view: View) {
        // Any exception while building or starting the intent, such as no installed app being able
        // to open the link, ends in a short error toast instead of a crash.
        try {
            val updateLink = getString(R.string.update_app_link)
            val intent = CallActionType.createOpenUrlIntent(updateLink)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Delivered on the main thread, so starting an activity and finishing here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitActivity(data: ExitEvent) {
        //launch main activity then finish this activity
        val i = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings an existing MainActivity forward and drops the activities stacked above
        // it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(i)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        val btnUpdate = findViewById<Button>(ViewIds.btn_update)

        btnUpdate.setOnClickListener {
            openUpdateLink(it)
        }
    }


    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
