/*
 * Feeds a RecyclerView with chat messages, picking one of four row layouts by direction (in or
 * out) and by whether the text is an http link ending in an image extension. onBindViewHolder
 * sends each row to a binder for its kind, which fills avatar, text or image. It then adds the
 * user-name header to incoming rows and the timestamp to every row, hiding each when the previous
 * message makes it redundant. Taps report the message through OnItemClickListener when reporting
 * is on, open a full image preview, or open KBActivity for messages carrying a URL. The listener
 * and settings come through setters and must be in place before rows bind, because every bind
 * calls the listener.
 */
package com.bradelix.revtwolib.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bradelix.revtwolib.ChatActivity;
import com.bradelix.revtwolib.ImagePreviewActivity;
import com.bradelix.revtwolib.KBActivity;
import com.bradelix.revtwolib.R;
import com.bradelix.revtwolib.util.TextUtils;
import com.bradelix.revtwolibcore.bottommenu.BottomMenuActivity;
import com.bradelix.revtwolibmodels.message.ChatMessage;
import com.bradelix.revtwolibmodels.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Object, but every reader casts entries to ChatMessage, so anything else added through
     * addItem throws ClassCastException when bound or typed.
     */
    private List<Object> items = new ArrayList<>();
    private static final int IN_TEXT_TYPE = 1;
    private static final int OUT_TEXT_TYPE = 2;
    private static final int IN_IMAGE_TYPE = 3;
    private static final int OUT_IMAGE_TYPE = 4;
    /**
     * Maps a message uuid to its tint, so a user keeps one color across binds for as long as this
     * adapter lives.
     */
    private HashMap<String, Integer> userColors = new HashMap<>();
    /**
     * Color strings from R.array.chat_colors, handed out by index in getUserColor and parsed with
     * Color.parseColor.
     */
    String[] colors;
    /**
     * When true, avatars are shown, outgoing bubbles get the blue style and incoming bubbles skip
     * the per-user tint.
     */
    private boolean enableAvatar;
    private String avatarBase;
    /**
     * Passed into KBActivity intents and showFoundAnAnswer; it stays 0 unless setTicketId runs
     * before binding.
     */
    long ticketId;
    private OnItemClickListener onItemClickListener;
    /**
     * When true, taps on text or images also pass the message to onItemClick.
     */
    private boolean enableReporting;

    public ChatAdapter(Context context) {
        // The palette is read once here; later resource changes are not picked up.
        colors = context.getResources().getStringArray(R.array.chat_colors);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case IN_TEXT_TYPE:
                View viewInText = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_list_in_text_item, parent, false);
                return new ChatInTextViewHolder(viewInText);
            case OUT_TEXT_TYPE:
                View viewOutText = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_list_out_text_item, parent, false);
                return new ChatOutTextViewHolder(viewOutText);
            case IN_IMAGE_TYPE:
                View viewInImage = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_list_in_image_item, parent, false);
                return new ChatInImageViewHolder(viewInImage);
            case OUT_IMAGE_TYPE:
                View viewOutImage = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_list_out_image_item, parent, false);
                return new ChatOutImageViewHolder(viewOutImage);
        }
        // Not reached for types from getItemViewType, which only returns the four constants above.
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChatMessage message = (ChatMessage) items.get(position);
        ChatMessage previousMessage = position > 0 ? (ChatMessage) items.get(position - 1) : null;
        // Runs on every bind, so setOnItemClickListener must be called before the list shows any
        // row or this throws NullPointerException.
        onItemClickListener.removeAnswersQuestion();

        if (holder instanceof ChatInBaseViewHolder) {
            if (holder instanceof ChatInTextViewHolder)
                bindInText((ChatInTextViewHolder) holder, message);
            else if (holder instanceof ChatInImageViewHolder)
                bindInImage((ChatInImageViewHolder) holder, message);
            // Only incoming holders get a user-name header; it is set after the body binder, which
            // does not touch it.
            bindUsername((ChatInBaseViewHolder) holder, message, previousMessage);
        } else if (holder instanceof ChatOutTextViewHolder) {
            bindOutText((ChatOutTextViewHolder) holder, message);
        } else if (holder instanceof ChatOutImageViewHolder) {
            bindOutImage((ChatOutImageViewHolder) holder, message);
        }

        // Every holder is cast to ChatBaseViewHolder here, so all four holder classes must extend
        // it.
        bindTimestamp((ChatBaseViewHolder) holder, message, previousMessage);
    }

    private void bindUsername(ChatInBaseViewHolder holder,
                              ChatMessage message,
                              ChatMessage previousMessage) {
        // Messages in a row from the same user name share one header. Either user name may be null.
        if (previousMessage != null && android.text.TextUtils.equals(previousMessage.getUserName(), message.getUserName())) {
            holder.username.setVisibility(View.GONE);
        } else {
            holder.username.setText(message.getUserName());
            holder.username.setVisibility(View.VISIBLE);
        }
    }

    private void bindAvatar(ChatBaseViewHolder holder, ChatMessage message) {
        // Reads as (no avatar and no user name) or avatars disabled, so a disabled flag hides the
        // avatar even when one exists.
        if (message.getAvatar() == null && message.getUserName() == null || !enableAvatar) {
            holder.avatar.setImageDrawable(null);
            holder.avatar.setVisibility(View.GONE);
        } else if (message.getAvatar() != null) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.txtAvatar.setVisibility(View.GONE);
            // avatarBase is joined in front of the relative avatar path; RESULT keeps only the
            // decoded output on disk, and skipping the memory cache forces a reload on each bind.
            Glide.with(holder.avatar.getContext()).load(message.getAvatar() != null ? avatarBase + message.getAvatar()
                    : null)
                    .dontAnimate()
                    .dontTransform()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.avatar);
        } else if (!message.getUserName().isEmpty()) {
            holder.txtAvatar.setText(TextUtils.getInitials(message.getUserName()));
            holder.avatar.setVisibility(View.GONE);
            holder.txtAvatar.setVisibility(View.VISIBLE);
        } else {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.txtAvatar.setVisibility(View.GONE);
            holder.avatar.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    private void bindTimestamp (ChatBaseViewHolder holder,
                                final ChatMessage message,
                                ChatMessage previousMessage) {
        // Arguments go previous then current; a gap that isLessThanTenMinutes accepts hides this
        // row's timestamp, so a burst of messages shows one time above its first message.
        if (previousMessage != null && DateUtils.isLessThanTenMinutes(DateUtils
                .differenceInSeconds(previousMessage.getTimestamp(), message.getTimestamp()))) {
            holder.timestamp.setVisibility(View.GONE);
        } else {
            holder.timestamp.setVisibility(View.VISIBLE);
            holder.timestamp.setText(message.getPrettyTimestamp());
        }
    }

    private void bindOutImage(final ChatOutImageViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message);
        // The message text itself is the image URL; SOURCE caches the original download on disk.
        Glide.with(holder.outMessageImage.getContext())
                .load(message.getText())
                .fitCenter().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.outMessageImage);

        holder.outMessageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting and preview both happen on one tap: the listener is told first, then
                // the preview still opens.
                if (enableReporting) {
                    onItemClickListener.onItemClick(message);
                }
                Intent intent = new Intent(holder.outMessageImage.getContext(),
                        ImagePreviewActivity.class);
                intent.putExtra("IMAGE", message.getText());
                holder.outMessageImage.getContext().startActivity(intent);
            }
        });

    }

    private void bindOutText(ChatOutTextViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message);
        bindText(holder.outMessageText, message);

        if (enableAvatar) {
            // Only applied when avatars are on; with them off, the layout's own bubble color and
            // text color stay as inflated.
            holder.outMessageColor.setColorFilter(ContextCompat.getColor(holder
                            .outMessageColor.getContext(),
                    R.color.blue));
            holder.outMessageText.setTextColor(Color.WHITE);
        }
    }

    private void bindInImage(final ChatInImageViewHolder holder,
                             final ChatMessage message) {
        bindAvatar(holder, message);

        Glide.with(holder.inMessageImage.getContext())
                .load(message.getText())
                .fitCenter().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.inMessageImage);

        holder.inMessageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableReporting) {
                    onItemClickListener.onItemClick(message);
                }
                Intent intent = new Intent(holder.inMessageImage.getContext(),
                        ImagePreviewActivity.class);
                intent.putExtra("IMAGE", message.getText());
                holder.inMessageImage.getContext().startActivity(intent);
            }
        });
    }

    private void bindInText(final ChatInTextViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message);
        bindText(holder.inMessageText, message);

        // Incoming bubbles get a per-user tint only when avatars are off, since then color is the
        // only thing marking the sender.
        if(!enableAvatar)
            holder.inMessageColor.setColorFilter(getUserColor(message.getUuid()));

        if(message.getUrl() != null) {
            // bindText already set a reporting listener; this one replaces it, so tapping a linked
            // message opens KBActivity and no longer reports it.
            holder.inMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.inMessageText.getContext(),
                            KBActivity.class);
                    intent.putExtra("PARAM_TICKET_ID", ticketId);
                    intent.putExtra("PARAM_AID", message.getAid());
                    intent.putExtra("PARAM_RID", message.getRid());
                    intent.putExtra("PARAM_URL", message.getUrl());
                    holder.inMessageText.getContext().startActivity(intent);
                }
            });
            // Fires on each bind of a URL message, including rebinds while scrolling, so the
            // listener sees it more than once.
            onItemClickListener.showFoundAnAnswer(ticketId, message.getAid(), message.getRid());
            holder.inMessageText.setTextColor(Color.BLUE);
            holder.inMessageText.setPaintFlags(holder.inMessageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Recycled views may still carry the blue underline from an earlier URL message, so
            // plain rows reset color and flag explicitly.
            holder.inMessageText.setTextColor(Color.BLACK);
            holder.inMessageText.setPaintFlags(holder.inMessageText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public void bindText(final TextView messageView, final ChatMessage message) {
        String text = message.getText();
        messageView.setText(text);

        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableReporting) {
                    onItemClickListener.onItemClick(message);
                }
            }
        });

        String linkPattern = "(https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9][a-zA-Z0-9-]+[a-zA-Z0-9]\\.[^\\s]{2,}|https?:\\/\\/(?:www\\.|(?!www))[a-zA-Z0-9]\\.[^\\s]{2,}|www\\.[a-zA-Z0-9]\\.[^\\s]{2,})";
        Pattern deeplinkPattern = Pattern.compile(linkPattern);

        Matcher matcher = deeplinkPattern.matcher(message.getText());
        String scheme = null;
        if (matcher.find()) {
            String customSchemedUrl = matcher.group(0);

            Uri uri = Uri.parse(customSchemedUrl);
            scheme = uri.getScheme();
        }

        if (!android.text.TextUtils.isEmpty(scheme)) {
            // Linkify prefixes matches that lack a scheme (www. links) with the first link's one.
            Linkify.addLinks(messageView, deeplinkPattern, scheme + "://", new String[]{"http://", "https://"}, null, null);
            // Outgoing bubbles draw links in white, matching the white body text set in
            // bindOutText.
            if (!message.isInMessage()) {
                messageView.setLinkTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = (ChatMessage) items.get(position);
        boolean isLinkImage = isLinkImage(message.getText());

        if (message.isInMessage()) {
            if (isLinkImage) {
                return IN_IMAGE_TYPE;
            }

            return IN_TEXT_TYPE;
        }

        if (isLinkImage) {
            return OUT_IMAGE_TYPE;
        }

        return OUT_TEXT_TYPE;
    }

    public void addItem(Object item) {
        items.add(item);
        // Appends at the end and tells the view about that single position; other rows are not
        // rebound.
        notifyItemInserted(items.size() - 1);
    }

    private static boolean isLinkImage(String url) {
        return (url.startsWith("http")
                && (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg"))
        );
    }

    /**
     * Palette colors go to users in first-seen order. Once the palette is used up, a new user gets
     * a random color, stored like the others so it stays the same on every bind.
     */
    private int getUserColor(String uuid) {
        if (userColors.containsKey(uuid)){
            return userColors.get(uuid);
        } else if (userColors.size() < colors.length){
            // The index is the map size before insertion, so with three palette colors the users
            // A, B, C get colors[0], colors[1], colors[2] and a fourth user D falls through to
            // randomColor.
            userColors.put(uuid, Color.parseColor(colors[userColors.size()]));

            return userColors.get(uuid);
        } else {
            userColors.put(uuid, randomColor());
            return userColors.get(uuid);
        }
    }

    private int randomColor() {
        // A fresh Random per call; the result is stored in userColors by the caller, so each user
        // is colored only once.
        Random rand = new Random();

        // hue, saturation, value
        return Color.HSVToColor( new float[]
                {
                        rand.nextInt(360),
                        0.5f + (rand.nextInt() % 128) / 256f,
                        0.5f + (rand.nextInt() % 128) / 256f
                }
        );
    }

    /**
     * The value is read at bind and click time, so it should be set before rows appear.
     */
    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    private void onMessageClick(View v, String messageId) {
        // The view's context is cast to Activity, so the view must live inside one; the result
        // returns there under request code ChatActivity.ABUSE_MODAL.
        Intent intent = new Intent(v.getContext(), BottomMenuActivity.class);
        intent.putExtra("abuse", true);

        ((Activity)v.getContext()).startActivityForResult(intent, ChatActivity.ABUSE_MODAL);
    }

    /**
     * Required before binding, since onBindViewHolder calls removeAnswersQuestion unconditionally.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAvatarEnabled(boolean enableAvatar) {
        this.enableAvatar = enableAvatar;
    }

    /**
     * Prefix joined in front of every avatar path before Glide loads it.
     */
    public void setAvatarBase(String avatarBase) {
        this.avatarBase = avatarBase;
    }

    public void setEnableReporting(boolean enableReporting) {
        this.enableReporting = enableReporting;
    }

    /**
     * The callbacks are removeAnswersQuestion on every bind, showFoundAnAnswer on each bind of a
     * URL message, and onItemClick on taps when reporting is on.
     */
    public interface OnItemClickListener {
        void onItemClick(ChatMessage chatMessage);
        void showFoundAnAnswer(long ticketId, String aid, String rid);
        void removeAnswersQuestion();
    }
}
