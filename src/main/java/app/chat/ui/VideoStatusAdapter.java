/*
 * Plays each listed video inside its row, muted and starting on its own once ready. bindVideo
 * stores new prepare and error callbacks on the holder, then playVideo shows the video and the
 * spinner, sets the URI and attaches those stored callbacks. The callbacks must be assigned before
 * playVideo runs, since it reads them from the holder. Clicking a row reports its current adapter
 * position to the listener.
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

import model.Item;

import java.util.List;

public class VideoStatusAdapter extends RecyclerView.Adapter<VideoStatusAdapter.VideoViewHolder> {

    OnVideoClickListener listener;
    List<Item> videos;
    private Context context;

    public VideoStatusAdapter(Context context, List<Item> videos, OnVideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    private void bindVideo(VideoViewHolder holder, int position) {
        // Once the player is ready the spinner hides, playback starts and both channels are set to
        // volume 0, so every video plays silently.
        holder.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                holder.progressBar.setVisibility(View.GONE);
                holder.videoView.start();
                mp.setVolume(0, 0);
            }
        };

        // errors are swallowed so the player shows no error dialog
        holder.errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        };
        playVideo(videos.get(position).getUrl(), holder);
    }

    private void playVideo(String url, VideoViewHolder viewHolder) {
        viewHolder.videoView.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.videoView.setVideoURI(Uri.parse(url));
        viewHolder.videoView.setOnPreparedListener(viewHolder.preparedListener);
        viewHolder.videoView.setOnErrorListener(viewHolder.errorListener);
        viewHolder.videoView.requestFocus();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        bindVideo(videoViewHolder, position);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.status_library_adapter, viewGroup, false));
    }

    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;
        private final ProgressBar progressBar;
        /**
         * Replaced on every bind by bindVideo and read by playVideo, so a recycled holder always
         * gets callbacks for its current row.
         */
        MediaPlayer.OnPreparedListener preparedListener;
        MediaPlayer.OnErrorListener errorListener;

        public VideoViewHolder(View itemView) {
            super(itemView);

            this.videoView = itemView.findViewById(R.id.video_view);
            progressBar = itemView.findViewById(R.id.progressBar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the row's current place;
                    // it is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onVideoClick(getAbsoluteAdapterPosition());
                }
            });
        }
    }
}
