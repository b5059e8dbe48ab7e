package eu.weldador.bbtv.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that measures to the size VideoPlayer fits the video to, instead of the video's own.
 */
public class PlayerVideoView extends VideoView {

	private int width = 0;
	private int height = 0;

	public PlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
