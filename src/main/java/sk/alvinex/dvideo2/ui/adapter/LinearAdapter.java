/*
 * Flattens a list of sections into two parallel lists, the videos and each video's section index,
 * so one position addresses both. The base adapter groups rows under sticky headers by that index,
 * and each header shows the month and year of a video's download time. A tap passes the row's
 * position to the listener. A long press opens the delete dialog for that row's database id, so
 * swapItems must be called again with fresh sections before the list shows a change.
 */
package sk.alvinex.dvideo2.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

import org.joda.time.DateTime;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.ui.fragment.DeleteDialogFragment;

/**
 * Lists the videos section after section, each section under a sticky header with its month.
 * Positions are the videos' indexes in that order.
 */
public class LinearAdapter extends UltimateViewAdapter<LinearAdapter.ViewHolder> {

    private static final String TAG_DELETE_DIALOG = DeleteDialogFragment.class.getName();

    private final Context mContext;
    private OnClickListener mListener;
    private final ArrayList<DownloadVideoDAO> mVideos = new ArrayList<>();
    /**
     * Section index of each video, by position.
     */
    private final ArrayList<Integer> mSections = new ArrayList<>();

    public LinearAdapter(Context context, OnClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds both lists from scratch, so they always have the same length. For sections [[a, b],
     * [c]] the videos become a, b, c and the indexes 0, 0, 1. An empty section adds no rows, so
     * its index never gets a header.
     */
    public void swapItems(ArrayList<ArrayList<DownloadVideoDAO>> sections) {
        mVideos.clear();
        mSections.clear();
        for (int i = 0; i < sections.size(); i++) {
            for (DownloadVideoDAO video : sections.get(i)) {
                mVideos.add(video);
                mSections.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // Reads the position at click time, not at creation, because a recycled holder is bound to
        // different positions over its life.
        view.setOnClickListener(v -> mListener.onClick(v, holder.getAdapterPosition()));
        view.setOnLongClickListener(v -> {
            DownloadVideoDAO video = mVideos.get(holder.getAdapterPosition());
            // The dialog gets the row's id rather than its position, so the deletion does not
            // depend on list order. The context must be a FragmentActivity for this cast to hold.
            DeleteDialogFragment.newInstance(video.get_id())
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), TAG_DELETE_DIALOG);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadVideoDAO video = mVideos.get(position);
        holder.title.setText(video.getTitle());
        // An empty or null path skips decoding. decodeFile returns null for a file it cannot read,
        // so that case also falls back to the placeholder.
        Bitmap thumbnail = TextUtils.isEmpty(video.getThumbnail()) ? null : BitmapFactory.decodeFile(video.getThumbnail());
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_thumbnail_placeholder);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return mVideos.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Rows of one section share an id, and a new header starts where the id changes. Positions
        // 0 and 1 of section 0 both give 0, and position 2 of section 1 gives 1.
        return mSections.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is a video position, so the header reflects that video's own download time.
        // Joda formats it with the default locale and time zone.
        DateTime downloaded = new DateTime(mVideos.get(position).getDownloaded());
        ((TextView) holder.itemView).setText(downloaded.toString("MMMM yyyy"));
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not search the view
     * tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.video_title);
        }
    }

    /**
     * The position indexes the flattened video order built by swapItems.
     */
    public interface OnClickListener {
        void onClick(View v, int position);
    }
}
