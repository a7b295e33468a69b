package com.syvinix.civitas.nuevaIncidencia;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Trims the gallery video "Uri" chosen for the form slot "ImagenSelected" (0-based) of
 * NuevaIncidencia. The video plays above a VideoSliceSeekBar whose thumbs choose the span, in
 * percent of its length; accepting copies that span to the files dir as video_trim<n>.mp4, n being
 * UserPrefs' video counter, and hands its path to the form's incident at slot + 1.
 */
public class VideoEditActivity extends AppCompatActivity {

	private Uri videoUri;
	private VideoView videoView;
	private VideoSliceSeekBar sliceSeekBar;
	private View acceptButton;
	private int leftProgress = 0;
	private int rightProgress = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_edit);

		videoUri = Uri.parse(getIntent().getStringExtra("Uri"));
		videoView = findViewById(R.id.video_edit_view);
		sliceSeekBar = findViewById(R.id.video_edit_slice);
		acceptButton = findViewById(R.id.btn_video_edit_ok);

		videoView.setVideoURI(videoUri);
		videoView.start();

		sliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SliceChangeListener() {
			@Override
			public void onSliceChanged(int left, int right) {
				// A moved start thumb shows the frame where the span begins.
				if (left != leftProgress && videoView.getDuration() > 0) {
					videoView.seekTo(left * videoView.getDuration() / 100);
				}
				leftProgress = left;
				rightProgress = right;
			}
		});

		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trim();
			}
		});
	}

	private void trim() {
		acceptButton.setEnabled(false);
		videoView.stopPlayback();

		final UserPrefs session = UserPrefs.getInstance();
		session.init(this);
		final File output = new File(getFilesDir(), "video_trim" + session.getVidCounter() + ".mp4");
		final int from = leftProgress;
		final int to = rightProgress;

		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean written = writeSpan(from, to, output);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (written) {
							session.incrementVidCounter();
							int slot = getIntent().getIntExtra("ImagenSelected", 0);
							NuevaIncidencia.getIncident().setVideoPath(slot + 1, output.getAbsolutePath());
						} else {
							Toast.makeText(VideoEditActivity.this, getString(R.string.write_read_error), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * Copies the audio and video samples between from% and to% of the video's length into output,
	 * without re-encoding. The span starts at the key frame before from%.
	 */
	private boolean writeSpan(int from, int to, File output) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		try {
			extractor.setDataSource(this, videoUri, null);
			muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			int[] muxerTracks = new int[extractor.getTrackCount()];
			long durationUs = 0;
			int bufferSize = 1024 * 1024;
			for (int i = 0; i < muxerTracks.length; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
					continue;
				}
				extractor.selectTrack(i);
				muxerTracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_DURATION)) {
					durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
				}
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}

			long endUs = durationUs * to / 100;
			extractor.seekTo(durationUs * from / 100, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			muxer.start();
			while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
				info.offset = 0;
				info.presentationTimeUs = extractor.getSampleTime();
				if (to < 100 && info.presentationTimeUs > endUs) {
					break;
				}
				info.flags = extractor.getSampleFlags();
				muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}
			muxer.stop();
			return true;
		} catch (IOException | RuntimeException e) {
			output.delete();
			return false;
		} finally {
			extractor.release();
			if (muxer != null) {
				muxer.release();
			}
		}
	}
}
