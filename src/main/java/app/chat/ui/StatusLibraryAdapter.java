/*
 * Shows a list of LibraryVideo entries in which every row plays its video muted and on a loop, and
 * reports taps with the row position. Each bind creates fresh prepared, error and completion
 * listeners and stores them on the holder. playVideo then loads the path and installs those
 * listeners on the row's VideoView.
 */
package app.chat.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.town.chat.R;

import java.util.List;

import model.Item;

public class StatusLibraryAdapter extends RecyclerView.Adapter<StatusLibraryAdapter.VideoViewHolder> {

    private Context context;
    /**
     * Read by position in bindPlayer and sized in getItemCount; the adapter holds the caller's
     * list reference as given.
     */
    List<Item> videoItems;
    OnItemClickListener listener;
    public StatusLibraryAdapter(Context context, List<Item> videoItems, OnItemClickListener listener) {
        this.context = context;
        this.videoItems = videoItems;
        this.listener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.status_library_adapter, viewGroup, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        bindPlayer(holder, position);
    }
    private void bindPlayer(final VideoViewHolder holder, final int position) {

        // Hides the spinner and starts playback once prepared, then sets both channel volumes to
        // 0, so every preview plays muted.
        holder.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                holder.loadingBar.setVisibility(View.GONE);
                holder.videoView.start();
                mediaPlayer.setVolume(0, 0);

            }
        };
        // Returning true marks every error as handled, so MediaPlayer does not fall through to the
        // completion listener, and the spinner stays visible.
        holder.errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            return true;
        }
    };
        // Restarting on completion makes each preview loop.
        holder.completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                holder.videoView.start();
            }
        };
        playVideo(videoItems.get(position).getPath(), holder);
    }

    private void playVideo(String mediaUrl, VideoViewHolder holder) {
        // The spinner is shown before the new URI is set and is hidden only by the prepared
        // listener, so a recycled row shows it again until its new video is ready.
        holder.videoView.setVisibility(View.VISIBLE);
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.videoView.setVideoURI(Uri.parse(mediaUrl));
        holder.videoView.setOnPreparedListener(holder.preparedListener);
        holder.videoView.setOnErrorListener(holder.errorListener);
        holder.videoView.setOnCompletionListener(holder.completionListener);
        holder.videoView.requestFocus();
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;
        private final ProgressBar loadingBar;
        MediaPlayer.OnPreparedListener preparedListener;
        MediaPlayer.OnErrorListener errorListener;
        MediaPlayer.OnCompletionListener completionListener;
        public VideoViewHolder(View itemView) {
            super(itemView);
            videoView = (VideoView) itemView.findViewById(
                    R.id.video_view);
            loadingBar =
                    (ProgressBar) itemView.findViewById(
                            R.id.progressBar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position can be RecyclerView.NO_POSITION while the row is not in the
                    // adapter, and it is passed on unchanged; listener is called without a null
                    // check, so the adapter needs a non-null one.
                    listener.onItemClick(getAbsoluteAdapterPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
