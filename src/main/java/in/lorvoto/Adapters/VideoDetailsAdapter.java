/*
 * Shows a list of videos taken from a list of Item objects, each row with a title and a thumbnail
 * that Picasso loads from the snippet's standard thumbnail URL while a shimmer placeholder
 * animates. Tapping a row starts YoutubeVideoPlayActivity with that row's video id under the
 * "videoId" extra. Each bind also sets the listener of the static TopicActivity.fab, which is
 * shared with that activity, so the button opens the first video in the list.
 */
package in.lorvoto.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.lorvoto.Model.Item;
import in.lorvoto.R;
import in.lorvoto.TopicActivity;
import in.lorvoto.YoutubeVideoPlayActivity;

import java.util.List;

public class VideoDetailsAdapter extends RecyclerView.Adapter<VideoDetailsAdapter.VideoDetailsViewHolder> {
    private static final String TAG = "VideoDetailsAdapter";

    private Context context;
    /**
     * The caller's list is kept as given; its size is the row count and each row reads its Item by
     * position.
     */
    private List<Item> videoDetailsList;

    public VideoDetailsAdapter(Context context, List<Item> videoDetailsList) {
        this.context = context;
        this.videoDetailsList = videoDetailsList;
    }

    @Override
    public VideoDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.topic_single_video_layout, parent, false);
        return new VideoDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoDetailsViewHolder holder, final int position) {
        // The shimmer keeps running until the thumbnail load succeeds.
        holder.mVideoThumbnailShimmer.startShimmer();
        holder.mVideoTitleTextView.setText(videoDetailsList.get(position).getSnippet().getTitle());
        Picasso.get()
                .load(videoDetailsList.get(position).getSnippet().getThumbnails().getStandard().getUrl())
                .into(holder.mVideoThumbImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs once Picasso has placed the thumbnail, so the placeholder is hidden
                        // and the image shown in its place.
                        holder.mVideoThumbnailShimmer.stopShimmer();
                        holder.mVideoThumbnailShimmer.setVisibility(View.GONE);
                        holder.mVideoThumbImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, so a tap opens the video
                // that sat at that index at bind time.
                Intent videoPlayIntent = new Intent(context, YoutubeVideoPlayActivity.class);
                videoPlayIntent.putExtra("videoId", videoDetailsList.get(position).getSnippet().getResourceId().getVideoId());
                context.startActivity(videoPlayIntent);
            }
        });

        // Every bind replaces this listener with one that reads index 0; with an empty list no row
        // is bound, so this adapter never sets it.
        TopicActivity.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoPlayIntent = new Intent(context, YoutubeVideoPlayActivity.class);
                videoPlayIntent.putExtra("videoId", videoDetailsList.get(0).getSnippet().getResourceId().getVideoId());
                context.startActivity(videoPlayIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoDetailsList.size();
    }

    /**
     * Finds the three row views once per inflated layout so that later binds reuse them.
     */
    public class VideoDetailsViewHolder extends RecyclerView.ViewHolder {
        ImageView mVideoThumbImageView;
        TextView mVideoTitleTextView;
        ShimmerFrameLayout mVideoThumbnailShimmer;

        public VideoDetailsViewHolder(View itemView) {
            super(itemView);
            mVideoThumbImageView = itemView.findViewById(R.id.video_thumbnail_imageView);
            mVideoTitleTextView = itemView.findViewById(R.id.video_title_textView);
            mVideoThumbnailShimmer = itemView.findViewById(R.id.video_thumbnail_shimmer);
        }
    }

}
