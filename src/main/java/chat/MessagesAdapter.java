/*
 * The chat screen's message list (the first commit names it MessagesAdapter, MessageAdapter,
 * MessagingAdapter and ChatAdapter). Each message type gets its row layout and holder: sent types
 * the status rows of app.chat.holders, received types the group rows, group events their notice.
 * Row taps go to the Interaction; contact cards to the ContactActionListener; seeks on voice and
 * audio rows to the AudioSeekListener. Once observe() is called, rows follow the ChatViewModel's
 * selection, transfer progress and playback states.
 */
package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import app.chat.ChatViewModel;
import app.chat.holders.AudioMessageHolder;
import app.chat.holders.AudioMessageViewHolder;
import app.chat.holders.ContactMessageViewHolder;
import app.chat.holders.ContactViewHolder;
import app.chat.holders.FileMessageViewHolder;
import app.chat.holders.GroupEventViewHolder;
import app.chat.holders.ImageMessageHolder;
import app.chat.holders.ImageMessageViewHolder;
import app.chat.holders.LinkMessageViewHolder;
import app.chat.holders.ReceivedFileViewHolder;
import app.chat.holders.LocationMessageHolder;
import app.chat.holders.LocationViewHolder;
import app.chat.holders.MediaMessageViewHolder;
import app.chat.holders.PlainMessageViewHolder;
import app.chat.holders.StickerMessageHolder;
import app.chat.holders.StickerViewHolder;
import app.chat.holders.TextMessageViewHolder;
import app.chat.holders.TextMessageViewHolder2;
import app.chat.holders.VideoMessageViewHolder;
import app.chat.holders.VoiceMessageViewHolder;
import app.chat.holders.VoiceMessageViewHolder2;
import app.message.MessageTypes;
import app.util.Preferences;
import audio.AudioPlaybackOwner;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import listeners.ListenerHolder;

public class MessagesAdapter extends RealmRecyclerViewAdapter<Message, RecyclerView.ViewHolder> {

    private final Context context;
    private final Interaction interaction;
    private final User user;
    private ContactActionListener contactListener;
    private AudioSeekListener seekListener;
    private LifecycleOwner owner;
    private ChatViewModel viewModel;

    public MessagesAdapter(OrderedRealmCollection<Message> messages, boolean autoUpdate, Context context,
                           Interaction interaction, User user) {
        super(messages, autoUpdate);
        this.context = context;
        this.interaction = interaction;
        this.user = user;
    }

    public void setContactListener(ContactActionListener contactListener) {
        this.contactListener = contactListener;
    }

    public void setSeekListener(AudioSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /** Rows observe the model's selection, progress and playback states while owner is active. */
    public void observe(LifecycleOwner owner, ChatViewModel viewModel) {
        this.owner = owner;
        this.viewModel = viewModel;
        notifyDataSetChanged();
    }

    /** The position of the message with this id, or -1. */
    public int indexOfMessage(String messageId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (messageId.equals(getItem(i).getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    private static int layoutOf(int type) {
        switch (type) {
            case 1: return R.layout.row_sent_message_text;
            case 3: return R.layout.row_received_message_text;
            case 2: return R.layout.row_sent_message_img;
            case 4: return R.layout.row_received_message_img;
            case 5: return R.layout.row_sent_message_video;
            case 6: return R.layout.row_received_message_video;
            case 9: return R.layout.row_sent_message_audio;
            case 10: return R.layout.row_received_message_audio;
            case 11: return R.layout.row_sent_message_voice;
            case 12: return R.layout.row_received_message_voice;
            case 13: return R.layout.row_sent_message_file;
            case 16: return R.layout.row_sent_message_contact;
            case 17: return R.layout.row_received_message_contact;
            case 18: return R.layout.row_sent_message_location;
            case 19: return R.layout.row_received_message_location;
            case 33: return R.layout.row_sent_message_sticker;
            case 34: return R.layout.row_received_message_sticker;
            case MessageTypes.GROUP_EVENT: return R.layout.row_group_event;
            default:
                return MessageTypes.isSentType(type) ? R.layout.row_sent_deleted_message
                        : type == 14 ? R.layout.row_received_message_file : R.layout.row_received_deleted_message;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View row = LayoutInflater.from(context).inflate(layoutOf(type), parent, false);
        switch (type) {
            case 1: return new TextMessageViewHolder(context, row);
            case 3: return new TextMessageViewHolder2(context, row);
            case 2: return new ImageMessageHolder(context, row);
            case 4: return new ImageMessageViewHolder(context, row);
            case 5: return new VideoMessageViewHolder(context, row);
            case 6: return new MediaMessageViewHolder(context, row);
            case 9: {
                String myThumb = Preferences.getCurrentUser().getThumbImg();
                return new VoiceMessageViewHolder(context, row, myThumb == null ? "" : myThumb);
            }
            case 10: return new AudioMessageViewHolder(context, row);
            case 11: return new VoiceMessageViewHolder2(context, row);
            case 12: return new AudioMessageHolder(context, row);
            case 13: return new FileMessageViewHolder(context, row);
            case 14: return new ReceivedFileViewHolder(context, row);
            case 16: return new ContactMessageViewHolder(context, row);
            case 17: return new ContactViewHolder(context, row);
            case 18: return new LocationMessageHolder(context, row);
            case 19: return new LocationViewHolder(context, row);
            case 33: return new StickerMessageHolder(context, row);
            case 34: return new StickerViewHolder(context, row);
            case MessageTypes.GROUP_EVENT: return new GroupEventViewHolder(context, row);
            default:
                return MessageTypes.isSentType(type) ? new PlainMessageViewHolder(context, row)
                        : new LinkMessageViewHolder(context, row);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message message = getItem(position);
        if (holder instanceof GroupEventViewHolder) {
            ((GroupEventViewHolder) holder).bind(message, user);
            return;
        }
        app.chat.viewholder.FileMessageViewHolder row = (app.chat.viewholder.FileMessageViewHolder) holder;
        row.setInteraction(interaction);
        row.setLifecycleOwner(owner);
        if (viewModel != null) {
            row.setSelectedMessages(viewModel.getMessages());
            row.setProgressMap(viewModel.getProgress());
        }
        if (holder instanceof AudioPlaybackOwner) {
            ((AudioPlaybackOwner) holder).setListener(seekListener);
            ((AudioPlaybackOwner) holder).setProgressData(viewModel == null ? null : viewModel.getStates());
        }
        if (holder instanceof ListenerHolder) {
            ((ListenerHolder) holder).setContactListener(contactListener);
        }
        row.bind(message, user, position, getData());
    }
}
