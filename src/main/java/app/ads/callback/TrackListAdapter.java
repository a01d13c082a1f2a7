/*
 * Drives a RecyclerView of tracks with an optional footer row that starts a search without a
 * query. A full bind fills title, artist, duration, cover art and the download and loading
 * indicators from each Track. Integer payloads sent through notifyItemChanged let a row update
 * only its indicators: negative codes pick an action, 0 to 100 is download progress, and 1001 to
 * 1100 is load progress shifted by 1000. A row tap hands the adapter's list to the bound
 * MusicService as its playlist and plays the chosen track, while a download-button tap starts a
 * download and refreshes that row. The recyclerView field, captured when the first track row is
 * created, is shared by click handling and by the notify helpers, which post updates instead of
 * issuing them while layout is being computed.
 */
package app.ads.callback;

import app.SecureConstants;
import app.prefs.debug.Tracker;
import app.download.notification.DownloadListener;
import app.download.notification.DownloadNotifications;
import app.db.TrackDatabaseHelper;
import app.model.Track;
import app.playback.service.MusicServiceConnector;
import app.storage.StorageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;
import com.zendarix.payalnik.ui.CircularProgressInteractive;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as both the adapter and the click listener set on every track row's itemView; the footer
 * row handles its own clicks through EmptyViewHolder.
 */
public final class TrackListAdapter
        extends RecyclerView.Adapter
        implements View.OnClickListener {

    /**
     * Set once from the parent of the first track row created. onClick and the notify helpers read
     * it, so before any track row exists they either skip their row update or throw.
     */
    public RecyclerView recyclerView;

    /**
     * View id given to the footer TextView built in onCreateViewHolder.
     */
    public final int footerId = -10;
    /**
     * Returned by getItemViewType only for the footer position; every track row uses view type 0.
     */
    public final int footerViewType = 1234;

    /**
     * Every payload code is negative, so none of them can be confused with download progress (0 to
     * 100) or shifted load progress (1001 to 1100) in TrackHolder.bindPayload.
     */
    public final int progressPayload = -56;
    public final int playingPayload = -1;
    public final int loadingPayload = -2;
    public final int failedPayload = -3;
    public final int downloadingPayload = -4;
    public final int errorPayload = -5;
    public final int retryPayload = -8;

    /**
     * Adapter position stored by markPending and cleared back to -1 by updateCurrentTrack; -1
     * means no row is stored.
     */
    public int selectedPosition = -1;

    public final MainActivity activity;
    /**
     * Replaced, not copied, by setTracks. Its indexes are the adapter positions, and the same list
     * object becomes the MusicService playlist when a row is tapped.
     */
    public ArrayList<Track> tracks;

    /**
     * Extra rows counted after the tracks; the first of them is the footer at index tracks.size().
     */
    public int pendingCount;

    /**
     * A null activity or list throws at once instead of failing later during binding.
     */
    public TrackListAdapter(MainActivity activity, ArrayList<Track> list) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "context");
            throw null;
        }
        if (list == null) {
            Intrinsics.checkNotNullParameter(list, "list");
            throw null;
        }
        this.activity = activity;
        this.tracks = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        Track track;
        TrackViewHolder trackViewHolder = (TrackViewHolder) viewHolder;
        if (trackViewHolder == null) {
            Intrinsics.checkNotNullParameter(trackViewHolder, "holder");
            throw null;
        }
        if (payloads == null) {
            Intrinsics.checkNotNullParameter(payloads, "payloads");
            throw null;
        }
        // Only the first payload is applied; if RecyclerView merged several pending payloads for a
        // row, the rest are ignored.
        if (payloads.size() > 0) {
            Object payload = payloads.get(0);
            // At the footer position no track exists, so the lookup throws; the exception is
            // printed and the payload is dropped.
            try {
                track = this.tracks.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A false result goes to the base RecyclerView.Adapter method, which calls the
            // two-argument onBindViewHolder and so does a full bind.
            if (!trackViewHolder.bindPayload(payload, track)) {
                super.onBindViewHolder(trackViewHolder, position, payloads);
            }
        } else if (position != this.tracks.size()) {
            Object item = this.tracks.get(position);
            Intrinsics.checkNotNullExpressionValue(item, "list[position]");
            Track positionTrack = (Track) item;
            // Stores the position on the Track itself so bind can tag the cover image with it.
            positionTrack.position = position;
            trackViewHolder.bind(positionTrack);
        }
    }

    /**
     * The default handling of a payload the holder did not take: a full bind of the row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindViewHolder(viewHolder, position, new ArrayList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrackViewHolder trackViewHolder;
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        // The footer is a TextView built in code rather than inflated; its text must already be
        // set in SecureConstants, otherwise creation throws.
        if (viewType == footerViewType) {
            MainActivity mainActivity = this.activity;
            TextView textView = new TextView(mainActivity);
            String text = SecureConstants.companion.getInstance().SEARCH_MORE;
            if (text == null) {
                Intrinsics.throwUninitializedPropertyAccessException("SEARCH_MORE");
                throw null;
            }
            textView.setText(text);
            textView.setTextColor(ContextCompat.getColor(this.activity, R.color.colorAccent));
            textView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimaryDark));
            textView.setTextSize(30.0f);
            // Gravity 17 centers the text both ways; the layout params are match-parent width and
            // wrap-content height with 10-pixel vertical margins.
            textView.setGravity(17);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
            marginLayoutParams.setMargins(0, 10, 0, 10);
            textView.setPadding(0, 10, 0, 10);
            textView.setLayoutParams(marginLayoutParams);
            textView.setId(this.footerId);
            trackViewHolder = new EmptyViewHolder(textView);
        } else {
            View inflate = LayoutInflater.from(this.activity).inflate(R.layout.track_list_item, parent, false);
            // Captured only once. This cast assumes the parent passed in is the RecyclerView
            // itself.
            if (this.recyclerView == null) {
                this.recyclerView = (RecyclerView) parent;
            }
            Intrinsics.checkNotNullExpressionValue(inflate, "view");
            trackViewHolder = new TrackHolder(inflate);
        }
        return trackViewHolder;
    }

    /**
     * Handles a tap on a track row: finds the row's track, updates the service playlist when
     * bound, plays the track and opens the player.
     */
    @Override
    public void onClick(View view) {
        Integer num;
        Track track;
        // With no recyclerView, num stays null, and the null check inside the try turns that into
        // an exception handled by the catch below.
        RecyclerView currentRecyclerView = this.recyclerView;
        if (currentRecyclerView != null) {
            if (view == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            num = Integer.valueOf(currentRecyclerView.getChildAdapterPosition(view));
        } else {
            num = null;
        }
        try {
            if (num != null) {
                Object item = this.tracks.get(num.intValue());
                Intrinsics.checkNotNullExpressionValue(item, "list[position!!]");
                track = (Track) item;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append(TrackListAdapter.class.getSimpleName());
            builder.append(" cpos:");
            builder.append(num);
            builder.append("  m l size ");
            builder.append(StorageUtils.INSTANCE.getTracks().size());
            builder.append("  rv ch count:");
            ViewGroup viewGroup = this.recyclerView;
            builder.append(viewGroup != null ? Integer.valueOf(viewGroup.getChildCount()) : null);
            Tracker tracker = new Tracker();
            tracker.sendEvent(Tracker.Companion.getCodeTwelve(), builder.toString(), -1L, -1L);
            setTracks(StorageUtils.INSTANCE.getTracks());
            e.printStackTrace();
            return;
        }
        // The playlist is replaced only when ensureBound reports a bound service; playItem and
        // showPlayer run either way.
        MusicServiceConnector musicServiceHelper = MyApp.Companion.getInstance().getMusicServiceHelper();
        ArrayList<Track> arrayList = this.tracks;
        if (musicServiceHelper.ensureBound()) {
            MusicService service = musicServiceHelper.service;
            if (service == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            service.setPlaylist(arrayList);
        }
        MyApp.Companion.getInstance().getMusicServiceHelper().playItem(track);
        this.activity.showPlayer();
    }

    /**
     * An empty list yields zero rows even when pendingCount is set. Otherwise pending rows follow
     * the tracks: 20 tracks and pendingCount 1 give 21 rows, with the footer at position 20.
     */
    @Override
    public int getItemCount() {
        return this.tracks.size() == 0 ? this.tracks.size() : this.tracks.size() + this.pendingCount;
    }

    /**
     * Only the position just past the last track in a non-empty list is the footer. With 20 tracks
     * that is position 20; any further pending positions still report type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return (this.tracks.size() <= 0 || position != this.tracks.size()) ? 0 : this.footerViewType;
    }

    /**
     * Swaps in the caller's list object and forces a full rebind; null throws.
     */
    public final void setTracks(ArrayList arrayList) {
        if (arrayList != null) {
            this.tracks = arrayList;
            notifyDataSetChanged();
        } else {
            Intrinsics.checkNotNullParameter(arrayList, "list");
            throw null;
        }
    }

    /**
     * Forces a full data-set refresh through superRefresh; the position argument does not narrow
     * it.
     */
    public static final void refresh(TrackListAdapter adapter, int position) {
        adapter.superRefresh();
    }

    /**
     * Contract for both row kinds: bind fills a row from scratch, and bindPayload returns true
     * when it handled a payload itself or false to ask the adapter for a full bind.
     */
    public abstract static class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public abstract void bind(Track track);

        public abstract boolean bindPayload(Object payload, Track track);

        public TrackViewHolder(View view) {
            super(view);
            if (view == null) {
                Intrinsics.checkNotNullParameter(view, "itemView");
                throw null;
            }
        }
    }

    /**
     * Holder for the footer row. It shows fixed text and reacts to taps, and never displays track
     * data.
     */
    public final class EmptyViewHolder extends TrackViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
            if (view == null) {
                Intrinsics.checkNotNullParameter(view, "itemView");
                throw null;
            }
            view.setOnClickListener(this);
        }

        /**
         * While the music service helper is still loading, a long toast asks the user to wait;
         * otherwise the activity runs a search without a query.
         */
        @Override
        public void onClick(View view) {
            if (view == null) {
                Intrinsics.checkNotNullParameter(view, "v");
                throw null;
            } else if (MyApp.Companion.getInstance().getMusicServiceHelper().isLoading()) {
                Toast.makeText(TrackListAdapter.this.activity, SecureConstants.companion.getInstance().getWaitWhileRequestCompleted(), 1).show();
            } else {
                TrackListAdapter.this.activity.searchWithoutQuery();
            }
        }

        /**
         * Never handles a payload, so any payload that reaches this holder leads to a full bind,
         * which in turn does nothing.
         */
        @Override
        public boolean bindPayload(Object payload, Track track) {
            if (payload == null) {
                Intrinsics.checkNotNullParameter(payload, "payload");
                throw null;
            } else if (track != null) {
                return false;
            } else {
                Intrinsics.checkNotNullParameter(track, "track");
                throw null;
            }
        }

        /**
         * Only checks that a track was passed; the footer text set at creation stays unchanged.
         */
        @Override
        public void bind(Track track) {
            if (track == null) {
                Intrinsics.checkNotNullParameter(track, "track");
                throw null;
            }
        }
    }

    /**
     * Holder for a track row. bind sets up the whole row, bindPayload applies partial updates, and
     * applyDownloadState and updateLoadingIndicator are the shared helpers that choose which
     * indicators are visible.
     */
    public final class TrackHolder extends TrackViewHolder {
        public CircularProgressInteractive downloadProgress;
        public CircularProgressInteractive loadTrackProgressInteractive;
        /**
         * One shared listener instance, attached in bind to both load spinners.
         */
        public final View.OnClickListener clickListener;
        public View downloadButton;
        public View downloadCompleteIcon;
        public ImageView coverImage;
        public TextView durationText;
        public ProgressBar loadTrackProgress;
        public ProgressBar prepareProgress;
        public TextView subtitleText;
        public TextView titleText;

        /**
         * Every view is looked up once and checked for null, so a layout missing any of these ids
         * throws when the holder is created. A tap on the whole row goes to the adapter's onClick;
         * the download button's listener is attached later, in bind.
         */
        public TrackHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                Intrinsics.checkNotNullParameter(itemView, "itemView");
                throw null;
            }
            View coverView = itemView.findViewById(R.id.imTitle);
            Intrinsics.checkNotNullExpressionValue(coverView, "itemView.findViewById(R.id.imTitle)");
            this.coverImage = (ImageView) coverView;
            this.clickListener = ViewClickListener.INSTANCE;
            View titleView = itemView.findViewById(R.id.upper_text);
            Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.upper_text)");
            this.titleText = (TextView) titleView;
            View subtitleView = itemView.findViewById(R.id.lower_text);
            Intrinsics.checkNotNullExpressionValue(subtitleView, "itemView.findViewById(R.id.lower_text)");
            this.subtitleText = (TextView) subtitleView;
            View durationView = itemView.findViewById(R.id.duration_text);
            Intrinsics.checkNotNullExpressionValue(durationView, "itemView.findViewById(R.id.duration_text)");
            this.durationText = (TextView) durationView;
            View downloadView = itemView.findViewById(R.id.download_track);
            Intrinsics.checkNotNullExpressionValue(downloadView, "itemView.findViewById(R.id.download_track)");
            this.downloadButton = downloadView;
            View view = this.downloadButton;
            String description = SecureConstants.companion.getInstance().DOWNLOAD_TRACK;
            if (description == null) {
                Intrinsics.throwUninitializedPropertyAccessException("DOWNLOAD_TRACK");
                throw null;
            }
            view.setContentDescription(description);
            View completeView = itemView.findViewById(R.id.download_complete);
            Intrinsics.checkNotNullExpressionValue(completeView, "itemView.findViewById(R.id.download_complete)");
            this.downloadCompleteIcon = completeView;
            View prepareView = itemView.findViewById(R.id.prepare_download_progress);
            Intrinsics.checkNotNullExpressionValue(prepareView, "itemView.findViewById(R.…repare_download_progress)");
            this.prepareProgress = (ProgressBar) prepareView;
            View progressView = itemView.findViewById(R.id.download_progress);
            Intrinsics.checkNotNullExpressionValue(progressView, "itemView.findViewById(R.id.download_progress)");
            this.downloadProgress = (CircularProgressInteractive) progressView;
            View loadInteractiveView = itemView.findViewById(R.id.load_track_progress_interactive);
            Intrinsics.checkNotNullExpressionValue(loadInteractiveView, "itemView.findViewById(R.…ack_progress_interactive)");
            this.loadTrackProgressInteractive = (CircularProgressInteractive) loadInteractiveView;
            // Both load spinners are clickable, so taps on them are taken by the listener set in
            // bind instead of reaching the row.
            this.loadTrackProgressInteractive.setClickable(true);
            View loadView = itemView.findViewById(R.id.load_track_progress);
            Intrinsics.checkNotNullExpressionValue(loadView, "itemView.findViewById(R.id.load_track_progress)");
            this.loadTrackProgress = (ProgressBar) loadView;
            this.loadTrackProgress.setClickable(true);
            itemView.setOnClickListener(TrackListAdapter.this);
        }

        /**
         * Shows one download widget according to track.state and returns true for the states 1 to
         * 6 it knows. For any other state it falls back to showing the download button or the
         * complete icon and returns false.
         */
        public final boolean applyDownloadState(int progress, Track track) {
            // Downloading is offered only for a track with no local file and a non-null string id.
            boolean canDownload = track.localPath == null && track.getStringId() != null;
            int state = track.state;
            DownloadListener.STATUS.getStatusPreparing();
            if (state == 3) {
                this.prepareProgress.setVisibility(View.VISIBLE);
                this.downloadButton.setVisibility(View.GONE);
                this.downloadProgress.setVisibility(View.GONE);
                this.downloadCompleteIcon.setVisibility(View.GONE);
                return true;
            }
            DownloadListener.STATUS.getStatusStarted();
            if (state == 1) {
                this.downloadProgress.setVisibility(View.VISIBLE);
                this.downloadCompleteIcon.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.GONE);
                this.prepareProgress.setVisibility(View.GONE);
                return true;
            }
            DownloadListener.STATUS.getStatusDownloading();
            if (state == 4) {
                this.downloadProgress.setVisibility(View.VISIBLE);
                // A zero progress does not reset a bar that is already valid. A bar at 40 stays at
                // 40 when bind passes 0, and moves to 55 when a payload carries 55.
                if (this.downloadProgress.getProgress() < 0 || progress != 0) {
                    this.downloadProgress.setProgress(progress);
                }
                this.downloadCompleteIcon.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.GONE);
                this.prepareProgress.setVisibility(View.GONE);
                return true;
            }
            DownloadListener.STATUS.getStatusDownloaded();
            if (state == 2) {
                this.downloadCompleteIcon.setVisibility(View.VISIBLE);
                this.downloadButton.setVisibility(View.GONE);
                this.prepareProgress.setVisibility(View.GONE);
                this.downloadProgress.setVisibility(View.GONE);
                return true;
            }
            DownloadListener.STATUS.getStatusIdle();
            // States 5 and 6 reach the shared block below and return true; any other value gets
            // the same widgets but returns false.
            if (state != 5) {
                DownloadListener.STATUS.getStatusFailed();
                if (state != 6) {
                    // 0 is View.VISIBLE and 8 is View.GONE.
                    this.downloadButton.setVisibility(canDownload ? 0 : 8);
                    this.downloadCompleteIcon.setVisibility(track.localPath == null ? 8 : 0);
                    this.prepareProgress.setVisibility(View.GONE);
                    this.downloadProgress.setVisibility(View.GONE);
                    return false;
                }
            }
            this.downloadButton.setVisibility(canDownload ? 0 : 8);
            this.downloadCompleteIcon.setVisibility(track.localPath == null ? 8 : 0);
            this.prepareProgress.setVisibility(View.GONE);
            this.downloadProgress.setVisibility(View.GONE);
            return true;
        }

        /**
         * Tap on the download button. Without a network connection it only shows a long toast;
         * otherwise it checks storage permission, starts the download and refreshes the row.
         */
        @Override
        public void onClick(View view) {
            if (MyApp.Companion.getInstance().isNetworkConnected()) {
                Object item = TrackListAdapter.this.tracks.get(getAdapterPosition());
                Intrinsics.checkNotNullExpressionValue(item, "list[adapterPosition]");
                Track track = (Track) item;
                DownloadListener.STATUS.getStatusPreparing();
                // The state is set to 3 for whichever view was tapped; only a tap on the download
                // button goes further.
                track.state = 3;
                if (view == null || view.getId() != R.id.download_track) {
                    return;
                }
                // When permission is not granted the state falls back to 5 and nothing starts, so
                // the row keeps showing the download button on its next bind.
                if (!TrackListAdapter.this.activity.checkStoragePermission(true)) {
                    DownloadListener.STATUS.getStatusIdle();
                    track.state = 5;
                    return;
                }
                // The row refresh that follows uses progressPayload, which makes bindPayload run
                // applyDownloadState with the new state so the prepare spinner appears.
                DownloadNotifications.instance.startDownload(track);
                TrackListAdapter adapter = TrackListAdapter.this;
                int indexOf = adapter.tracks.indexOf(track);
                if (indexOf != -1) {
                    RecyclerView list = adapter.recyclerView;
                    if (list != null) {
                        // When isComputingLayout() is true, the row update is posted to run later rather than
                        // issued immediately. The same pattern is used in deleteTrack and
                        // notifyProgressChanged.
                        if (list.isComputingLayout()) {
                            ViewGroup viewGroup = adapter.recyclerView;
                            if (viewGroup == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            viewGroup.post(new DelayedReport(adapter, indexOf));
                        } else {
                            adapter.notifyItemChanged(indexOf, Integer.valueOf(adapter.progressPayload));
                        }
                    }
                }
            } else {
                AppCompatActivity appActivity = TrackListAdapter.this.activity;
                Toast.makeText(appActivity, appActivity.getResources().getString(R.string.no_connection), 1).show();
            }
        }

        /**
         * Handles only Integer payloads and routes them by range: negative values are action
         * codes, 0 to 100 (and 1000) are download progress, 1001 and up to 1999 are load progress,
         * and 2000 or more is returned as unhandled. A non-Integer payload returns false and so
         * causes a full bind.
         */
        @Override
        public boolean bindPayload(Object payload, Track track) {
            boolean handled;
            if (payload == null) {
                Intrinsics.checkNotNullParameter(payload, "payload");
                throw null;
            } else if (track != null) {
                if (payload instanceof Integer) {
                    int intValue = ((Number) payload).intValue();
                    if (intValue < 0) {
                        // Each negative code first refreshes the download widgets from
                        // track.state. For progressPayload and errorPayload that is the whole
                        // update.
                        applyDownloadState(0, track);
                        if (!(intValue == TrackListAdapter.this.progressPayload || intValue == TrackListAdapter.this.errorPayload)) {
                            int code = ((Number) payload).intValue();
                            TrackListAdapter.this.tracks.indexOf(track);
                            if (code >= 0) {
                                return false;
                            }
                            if (code == TrackListAdapter.this.downloadingPayload) {
                                // downloadingPayload only re-evaluates the load spinner for this
                                // row.
                                updateLoadingIndicator(track, "4");
                            } else if (code == TrackListAdapter.this.playingPayload) {
                                // playingPayload marks this row as the one playing by replacing
                                // the cover with the play icon.
                                this.coverImage.setImageResource(R.drawable.ic_play_arrow_black);
                                updateLoadingIndicator(track, "3");
                            } else if (code == TrackListAdapter.this.loadingPayload) {
                                // loadingPayload restores the cover art, replacing a play icon
                                // left by an earlier playingPayload.
                                RequestCreator request = Picasso.get().load(track.getAlbumArt());
                                request.resize(150, 150);
                                request.placeholder(R.drawable.ic_audiotrack_black);
                                request.into(this.coverImage, null);
                                updateLoadingIndicator(track, "2");
                            } else if (code == TrackListAdapter.this.failedPayload || code == TrackListAdapter.this.retryPayload) {
                                this.loadTrackProgressInteractive.setVisibility(View.GONE);
                                this.loadTrackProgress.setVisibility(View.GONE);
                                RequestCreator request = Picasso.get().load(track.getAlbumArt());
                                request.resize(150, 150);
                                request.placeholder(R.drawable.ic_audiotrack_black);
                                request.into(this.coverImage, null);
                            } else {
                                // Unknown negative codes return false, which causes a full bind.
                                return false;
                            }
                        }
                    } else {
                        if (intValue >= 2000) {
                            return false;
                        }
                        // Values above 1000 carry the track loading progress shifted by 1000
                        if (intValue > 1000) {
                            // Clamps values to 1100 before removing the shift: 1042 gives load
                            // progress 42, and 1150 is clamped to 1100, giving 100, which hides
                            // the interactive spinner.
                            if (intValue > 1100) {
                                intValue = 1100;
                            }
                            int loadProgress = intValue - 1000;
                            // The load indicator is shown only on the row whose id matches
                            // getLoadingId(). Every other row hides both load spinners.
                            if (track.id == MyApp.Companion.getInstance().getMusicServiceHelper().getLoadingId()) {
                                if (track.localPath != null) {
                                    this.loadTrackProgress.setVisibility(View.GONE);
                                    this.loadTrackProgressInteractive.setVisibility(View.GONE);
                                } else if (loadProgress > 0) {
                                    this.loadTrackProgress.setVisibility(View.GONE);
                                    if (loadProgress >= 100) {
                                        this.loadTrackProgressInteractive.setVisibility(View.GONE);
                                    } else {
                                        this.loadTrackProgressInteractive.setVisibility(View.VISIBLE);
                                        this.loadTrackProgressInteractive.setProgress(loadProgress);
                                    }
                                } else if (loadProgress == 0) {
                                    this.loadTrackProgressInteractive.setVisibility(View.VISIBLE);
                                    this.loadTrackProgress.setVisibility(View.GONE);
                                    this.loadTrackProgressInteractive.setProgress(3);
                                } else {
                                    this.loadTrackProgressInteractive.setVisibility(View.GONE);
                                    this.loadTrackProgress.setVisibility(View.VISIBLE);
                                }
                            } else {
                                this.loadTrackProgressInteractive.setVisibility(View.GONE);
                                this.loadTrackProgress.setVisibility(View.GONE);
                            }
                        } else {
                            // Download progress is clamped to 100. A value of exactly 1000 is not
                            // above 1000, so it lands here and is treated as download progress
                            // 100.
                            if (intValue > 100) {
                                intValue = 100;
                            }
                            applyDownloadState(intValue, track);
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            } else {
                Intrinsics.checkNotNullParameter(track, "track");
                throw null;
            }
        }

        /**
         * Full bind: text, duration, cover art, listeners and then both indicator helpers; a null
         * track throws.
         */
        @Override
        public void bind(Track track) {
            if (track != null) {
                // The tag records which position this cover was bound for, taken from the position
                // stored in onBindViewHolder.
                this.coverImage.setTag(R.id.position_view_marker, Integer.valueOf(track.position));
                this.titleText.setText(track.getTitle());
                this.subtitleText.setText(track.artist);
                if (track.duration > 0) {
                    this.durationText.setVisibility(View.VISIBLE);
                    TextView textView = this.durationText;
                    long duration = track.duration;
                    String format;
                    // Durations of one hour or more use hours:minutes:seconds. 3725000 ms gives 1
                    // hour, 62 minus 60 = 2 minutes, and 3725 minus 3720 = 5 seconds, shown as
                    // "01:02:05".
                    if (duration >= 3600000) {
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ENGLISH");
                        Object[] args = {Long.valueOf(TimeUnit.MILLISECONDS.toHours(duration)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))};
                        format = String.format(locale, "%02d:%02d:%02d", Arrays.copyOf(args, args.length));
                        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
                    } else {
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ENGLISH");
                        // Shorter durations use minutes:seconds. 185000 ms gives 3 minutes and 185
                        // minus 180 = 5 seconds, shown as "03:05".
                        Object[] args = {Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(duration)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))};
                        format = String.format(locale, "%02d:%02d", Arrays.copyOf(args, args.length));
                        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
                    }
                    textView.setText(format);
                } else {
                    this.durationText.setVisibility(View.GONE);
                }
                // The play icon replaces the cover only when the service is playing and its
                // current item has this track's id; every other case loads the album art at 150 by
                // 150 with a placeholder.
                if (MyApp.Companion.getInstance().getMusicServiceHelper().isPlaying()) {
                    Track currentItem = MyApp.Companion.getInstance().getMusicServiceHelper().getCurrentItem();
                    if (currentItem == null || currentItem.id != track.id) {
                        RequestCreator request = Picasso.get().load(track.getAlbumArt());
                        request.resize(150, 150);
                        request.placeholder(R.drawable.ic_audiotrack_black);
                        request.into(this.coverImage, null);
                    } else {
                        this.coverImage.setImageResource(R.drawable.ic_play_arrow_black);
                    }
                } else {
                    RequestCreator request = Picasso.get().load(track.getAlbumArt());
                    request.resize(150, 150);
                    request.placeholder(R.drawable.ic_audiotrack_black);
                    request.into(this.coverImage, null);
                }
                // The download button goes to this holder's onClick, and both load spinners go to
                // the shared clickListener.
                this.downloadButton.setOnClickListener(this);
                this.loadTrackProgressInteractive.setOnClickListener(this.clickListener);
                this.loadTrackProgress.setOnClickListener(this.clickListener);
                // Passing 0 keeps any progress already shown on a recycled bar, as described in
                // applyDownloadState.
                applyDownloadState(0, track);
                updateLoadingIndicator(track, "5");
                return;
            }
            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        }

        /**
         * who must not be null but does not affect the result. The interactive spinner is always
         * hidden, and the plain spinner shows only for the row matching getLoadingId() that has no
         * local file.
         */
        public final void updateLoadingIndicator(Track track, String who) {
            if (who != null) {
                this.loadTrackProgressInteractive.setVisibility(View.GONE);
                if (track == null) {
                    return;
                }
                if (track.id == MyApp.Companion.getInstance().getMusicServiceHelper().getLoadingId()) {
                    if (track.localPath != null) {
                        this.loadTrackProgress.setVisibility(View.GONE);
                    } else {
                        this.loadTrackProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.loadTrackProgress.setVisibility(View.GONE);
                }
            } else {
                Intrinsics.checkNotNullParameter(who, "who");
                throw null;
            }
        }
    }

    /**
     * Sends playingPayload to the row of the new track, then sends loadingPayload to the row
     * stored by markPending and clears it. A null track does nothing at all, including leaving the
     * stored row in place.
     */
    public final void updateCurrentTrack(Track track) {
        if (track == null) {
            return;
        }
        int indexOf = this.tracks.indexOf(track);
        if (indexOf >= 0) {
            notifyItemChanged(indexOf, Integer.valueOf(this.playingPayload));
        }
        // The range check drops a stored position that no longer fits a shorter list.
        if (this.selectedPosition >= 0 && this.selectedPosition < this.tracks.size()) {
            notifyItemChanged(this.selectedPosition, Integer.valueOf(this.loadingPayload));
            this.selectedPosition = -1;
        }
    }

    /**
     * Only rejects null; it has no other effect.
     */
    public final void checkTrack(Track track) {
        if (track == null) {
            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        }
    }

    /**
     * Removes the track's row from the database and resets the track so its row offers a download
     * again. It first lists the tables whose names start with tablePrefix, then deletes by
     * trackIdColumn, all inside one transaction.
     */
    public final void deleteTrack(Track track) {
        Cursor cursor = null;
        if (track == null) {
            Intrinsics.checkNotNullParameter(track, "t");
            throw null;
        }
        TrackDatabaseHelper databaseHelper = new TrackDatabaseHelper(this.activity);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        sqLiteDatabase.beginTransaction();
        ArrayList arrayList = new ArrayList();
        try {
            // If the table query fails, the exception is printed, the name list stays empty, and
            // neither the deletion nor the state reset happens.
            cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        Intrinsics.checkNotNullExpressionValue(name, "name");
                        // The prefix match is case-sensitive because ignoreCase is false.
                        if (StringsKt.startsWith(name, databaseHelper.tablePrefix, false)) {
                            arrayList.add(name);
                        }
                        cursor.moveToNext();
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The track is reset to state 5 with no local path whenever a matching table exists, even
        // if no table held its row.
        if (arrayList.size() > 0) {
            Intrinsics.checkNotNullExpressionValue(sqLiteDatabase, "db");
            Iterator iterator = arrayList.iterator();
            // Stops at the first table in which the track row was deleted
            while (iterator.hasNext()) {
                String table = (String) iterator.next();
                int deleted = sqLiteDatabase.delete(table, new StringBuilder().append(databaseHelper.trackIdColumn).append("=?").toString(), new String[]{track.getStringId()});
                if (deleted == 1) {
                    break;
                }
            }
            DownloadListener.STATUS.getStatusIdle();
            track.state = 5;
            track.localPath = null;
        }
        // The transaction is marked successful unconditionally, so any deletions made above are
        // committed.
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
        // errorPayload makes bindPayload re-run applyDownloadState. With localPath now null, the
        // row shows the download button again and hides the complete icon.
        int indexOf = this.tracks.indexOf(track);
        if (indexOf >= 0) {
            RecyclerView list = this.recyclerView;
            if (list != null) {
                if (list == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (list.isComputingLayout()) {
                    ViewGroup viewGroup = this.recyclerView;
                    if (viewGroup != null) {
                        viewGroup.post(new Runnable() {
                            @Override
                            public final void run() {
                                TrackListAdapter.this.notifyItemChanged(indexOf, Integer.valueOf(TrackListAdapter.this.errorPayload));
                            }
                        });
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    notifyItemChanged(indexOf, Integer.valueOf(errorPayload));
                }
            }
        }
    }

    /**
     * Stores the track's position for updateCurrentTrack and refreshes that row with
     * failedPayload, which hides its load spinners; a track not in the list is ignored.
     */
    public final void markPending(Track track) {
        int indexOf;
        if (track != null && (indexOf = this.tracks.indexOf(track)) >= 0) {
            this.selectedPosition = indexOf;
            notifyItemChanged(indexOf, Integer.valueOf(this.failedPayload));
        }
    }

    /**
     * Refreshes only the load spinner of the track's row; a null track or one not in the list is
     * ignored.
     */
    public final void notifyTrackChanged(Track track) {
        int indexOf;
        if (track != null && (indexOf = this.tracks.indexOf(track)) >= 0) {
            notifyItemChanged(indexOf, Integer.valueOf(this.downloadingPayload));
        }
    }

    /**
     * Sends progressPayload rather than a number, so the row re-reads track.state and keeps
     * whatever progress its bar already shows. When layout is being computed, the update is posted
     * instead.
     */
    public final void notifyProgressChanged(Track track) {
        RecyclerView list;
        if (track == null) {
            Intrinsics.checkNotNullParameter(track, "track");
            throw null;
        }
        int indexOf = this.tracks.indexOf(track);
        if (indexOf != -1 && (list = this.recyclerView) != null) {
            if (list == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (list.isComputingLayout()) {
                ViewGroup viewGroup = this.recyclerView;
                if (viewGroup == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                viewGroup.post(new Runnable() {
                    @Override
                    public final void run() {
                        TrackListAdapter.this.notifyItemChanged(indexOf, Integer.valueOf(TrackListAdapter.this.progressPayload));
                    }
                });
            } else {
                notifyItemChanged(indexOf, Integer.valueOf(this.progressPayload));
            }
        }
    }

    /**
     * Pending rows are flushed only when pendingCount is positive. The footer row, right after the
     * tracks, is removed, and the count is reset to zero afterwards.
     */
    public final void flushPendingItems() {
        // Requires recyclerView to be set: a null recyclerView makes the layout check throw.
        if (this.pendingCount > 0) {
            ArrayList<Track> arrayList = this.tracks;
            // When tracks is null, row 0 is removed instead and pendingCount is left unchanged.
            if (arrayList == null) {
                RecyclerView list = this.recyclerView;
                Boolean computingLayout = list != null ? Boolean.valueOf(list.isComputingLayout()) : null;
                if (computingLayout == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (computingLayout.booleanValue()) {
                    ViewGroup viewGroup = this.recyclerView;
                    if (viewGroup != null) {
                        viewGroup.post(new ActionTask(0, this));
                    }
                } else {
                    notifyItemRemoved(0);
                }
            } else {
                // The footer sits right after the tracks: 20 tracks put it at index 20.
                int size = arrayList.size();
                if (this.tracks.size() > 0) {
                    RecyclerView list = this.recyclerView;
                    Boolean computingLayout = list != null ? Boolean.valueOf(list.isComputingLayout()) : null;
                    if (computingLayout == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else if (computingLayout.booleanValue()) {
                        ViewGroup viewGroup = this.recyclerView;
                        if (viewGroup != null) {
                            viewGroup.post(new ActionTask(1, this));
                        }
                    } else {
                        notifyItemRemoved(size);
                    }
                }
                // Cleared even when the list is empty and no row was removed.
                this.pendingCount = 0;
            }
        }
    }

    /**
     * Full refresh used by the static refresh helper.
     */
    private void superRefresh() {
        super.notifyDataSetChanged();
    }
}
