/*
 * Re-encodes a temporary video so each frame is turned to the requested orientation and fills the
 * requested size. doInBackground reads frames from _sourcePath with an FFmpeg grabber, transposes
 * and flips each image, scales it to cover the target and centre-crops it. It writes H.264 video
 * with AAC audio to an MP4 at _outputPath, then deletes the source. onPostExecute starts a
 * SaveVideoTask when a camera roll copy was requested and dispatches a completion or error event.
 */
package com.elsarix.extension.camera.tasks;

import android.os.AsyncTask;

import com.elsarix.extension.camera.CameraExtension;
import com.elsarix.extension.camera.events.VideoRecordEvent;
import com.elsarix.extension.camera.util.FREUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;

public class ProcessVideoTask 
	extends AsyncTask<String, Void, Boolean>
{
	
	public static final String	TAG								= ProcessVideoTask.class.getSimpleName();
	
	
	private String				_sourcePath;
	private String				_outputPath;
	private boolean				_saveToCameraRoll				= false;
	private String				_error							= "";
	
	private int					_imageWidth;
	private int					_imageHeight;
	/**
	 * Rotation in degrees. Only 90 and 270 change the flip code and swap the frame axes; any other
	 * value keeps the defaults.
	 */
	private int					_orientation;
	
	
	
	
	
    /**
     * width and height are the output frame size and also the crop size.
     */
    public ProcessVideoTask( String sourcePath, String outputPath, boolean saveToCameraRoll,
							 int width, int height, int orientation
    						)
    {
    	FREUtils.log(TAG, "ProcessVideoTask( %s, %s, %b, %d, %d, %d )", sourcePath, outputPath, saveToCameraRoll, width, height, orientation);
    	_sourcePath = sourcePath;
    	_outputPath = outputPath;
    	_saveToCameraRoll = saveToCameraRoll;
    	_imageWidth = width;
    	_imageHeight = height;
    	_orientation = orientation;
    }
	

    
	/**
	 * Processes the video we saved to a temp file correcting the orientation and 
	 * writing to the final location.
	 */
	@Override
	protected Boolean doInBackground( String... params )
	{
        // This starts as true and is set to false by an exception from setup or teardown, or when
        // no video frame was recorded. Errors on single frames are logged and skipped.
        Boolean success = true;
        try
        {   
        	FREUtils.log(TAG, String.format("Converting video file: [rotate=%d] (%d,%d) %s -> %s", _orientation, _imageWidth, _imageHeight, _sourcePath, _outputPath ));
        	
        	FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(_sourcePath); 
        	// Opens the source. A failure here skips processing, is caught by the outer handler,
        	// and still ends with the source file deleted.
        	grabber.startUnsafe();
		    
        	FREUtils.log(TAG, "grabber: %s [%d] bit=%d fps=%f (%dx%d)", grabber.getFormat(), grabber.getVideoCodec(), grabber.getVideoBitrate(), grabber.getFrameRate(), grabber.getImageWidth(), grabber.getImageHeight() );
        	
		    // The audio channel count given here is replaced by setAudioChannels(1) below, so the
		    // output audio is mono.
		    FFmpegFrameRecorder recorder = new FFmpegFrameRecorder( _outputPath, _imageWidth, _imageHeight, grabber.getAudioChannels() );
		    
		    recorder.setVideoOption("tune", "zerolatency");
		    recorder.setVideoOption("preset", "ultrafast");
		    // CRF 18 is combined with a 2,000,000 bit/s bitrate; a GOP of 60 at 30 fps puts a
		    // keyframe every 2 seconds.
		    recorder.setVideoOption("crf", "18");
		    recorder.setVideoBitrate( 2000000 );
		    recorder.setVideoCodec( org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_H264 );
		    recorder.setFormat("mp4");
		    recorder.setFrameRate( 30 );
		    recorder.setGopSize( 60 );
			
		    // Audio is AAC at 192,000 bit/s and 44,100 Hz.
		    recorder.setAudioOption("crf", "0");
		    recorder.setAudioQuality(0);
		    recorder.setAudioBitrate(192000);
		    recorder.setSampleRate( 44100 );
		    recorder.setAudioChannels(1);
		    recorder.setAudioCodec(org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_AAC);
		    // All options are set before start(), which opens the output with them.
		    recorder.start();
		    
		    
		    OpenCVFrameConverter.ToIplImage converter = new OpenCVFrameConverter.ToIplImage();
            
            // Every frame is transposed in the loop, so 90 and 270 swap w and h to the transposed
            // size. cvFlip then uses code 1 (around the y axis) for 90, -1 (both axes) for 270,
            // and 0 (around the x axis) otherwise.
            int flip = 0;
            int w = grabber.getImageWidth();
            int h = grabber.getImageHeight();
            switch (_orientation)
            {
            	case 90:
            		flip = 1;
            		w = grabber.getImageHeight();
            		h = grabber.getImageWidth();
            		break;
            		
            	case 180:
            		// Do nothing
            		break;

            	case 270:
            		flip = -1;
            		w = grabber.getImageHeight();
            		h = grabber.getImageWidth();
            		break;

            }
            
            // Calculate crop
            org.bytedeco.opencv.opencv_core.CvRect rect = new org.bytedeco.opencv.opencv_core.CvRect();
            
        	double scaleX = _imageWidth      / (double) w;
        	double scaleY = _imageHeight     / (double) h;
        	// Taking the larger ratio scales the frame to cover the target, so one side matches
        	// and the other overflows. For example, a 1080x1920 frame for a 720x720 target gives
        	// scaleX 0.667 and scaleY 0.375, so scale is 0.667 and the scaled frame is 720x1280.
        	double scale = Math.max( scaleX, scaleY );
        	
            // Rounded, because floor can leave the side that should match the target a pixel short.
            int scaledW = (int) Math.round( w * scale );
            int scaledH = (int) Math.round( h * scale );
            // A crop is needed whenever the scaled frame differs from the target; in the example
            // 1280 is not 720, so needsCrop is true.
            boolean needsCrop = (scaledW != _imageWidth || scaledH != _imageHeight);

        	FREUtils.log(TAG, "scale=%f, needsCrop=%b, (%dx%d) -> (%d,%d)", scale, needsCrop, w, h, scaledW, scaledH );
            
            
            // The rectangle is centred on the overflow. Math.max keeps the offset from going
            // negative.
            rect.x( (int) Math.floor( Math.max( 0, (scaledW - _imageWidth)*0.5 ) ) );
            // In the 720x720 example, x is 0 and y is floor((1280-720)*0.5) = 280, so rows 280 to
            // 999 of the scaled frame are kept.
            rect.y( (int) Math.floor( Math.max( 0, (scaledH - _imageHeight)*0.5 ) ) );
            rect.width( _imageWidth );
            rect.height( _imageHeight );
            
        	FREUtils.log(TAG, "rect=(%d,%d %dx%d)", rect.x(), rect.y(), rect.width(), rect.height() );

            FREUtils.log(TAG, "===========================================================");
        	FREUtils.log(TAG, "PROCESSING START" );
            
        	
        	
            // i counts converted video frames and gates the skipping of imageless frames at the
            // start; recorded counts frames with an image that reached the recorder.
            int i 		= 0;
            int recorded = 0;
            
            org.bytedeco.opencv.opencv_core.IplImage rotated	= null;
            org.bytedeco.opencv.opencv_core.IplImage scaled	= null;
            org.bytedeco.opencv.opencv_core.IplImage cropped	= null;
            // The three work images are allocated once and reused for every frame. rotated has the
            // source width and height swapped to receive the transpose, scaled has the cover size,
            // and cropped has the target size; all are 8-bit with 3 channels.
            rotated	= org.bytedeco.opencv.global.opencv_core.cvCreateImage( org.bytedeco.opencv.global.opencv_core.cvSize(grabber.getImageHeight(),grabber.getImageWidth()), org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U, 3);
            scaled	= org.bytedeco.opencv.global.opencv_core.cvCreateImage( org.bytedeco.opencv.global.opencv_core.cvSize(scaledW,scaledH), org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U, 3);
            cropped	= org.bytedeco.opencv.global.opencv_core.cvCreateImage( org.bytedeco.opencv.global.opencv_core.cvSize(rect.width(),rect.height()), org.bytedeco.opencv.global.opencv_core.IPL_DEPTH_8U, 3);
            
            while ( true )
            {
		    	Frame frame = grabber.grabFrame();
            	// grabFrame returns null at the end of the stream, which ends the loop.
            	if (frame == null) break;
            	
            	int n = grabber.getFrameNumber();
		    	
                try 
                {	
                    // Skip frames without an image until the first video frame has been recorded
                    if ( frame.image == null && i == 0 )
                    	continue;
                    
	                // Frames without an image that arrive after the first video frame bypass the
	                // transform and go to the recorder unchanged.
	                if ( frame.image != null ) 
	                {
	                	org.bytedeco.opencv.opencv_core.IplImage ipl = converter.convert( frame );
	                    if (ipl == null)
	                    {
	                    	FREUtils.log(TAG, "[%d] ERROR: failed to convert frame", n );
	                        // A frame that cannot be converted is dropped without being recorded
	                        // and without advancing i.
	                        continue;
	                    }
	                    
	                    if (i == 0) FREUtils.log(TAG, "FIRST FRAME: [%d] %dx%d [%d] %d", n, ipl.width(),ipl.height(),ipl.depth(),ipl.nChannels());
	                    i++;
	                    
	                    org.bytedeco.opencv.global.opencv_core.cvTranspose( ipl, rotated );
	                    // Transposing and then flipping in place yields the rotated frame, which
	                    // cvResize stretches to the cover size.
	                    org.bytedeco.opencv.global.opencv_core.cvFlip( rotated, rotated, flip );
	                    org.bytedeco.opencv.global.opencv_imgproc.cvResize( rotated, scaled );
	                    if (needsCrop)
	                    {
		                    // The ROI limits cvCopy to the crop rectangle, and it is reset so that
		                    // the next frame's cvResize writes the whole scaled image.
		                    org.bytedeco.opencv.global.opencv_core.cvSetImageROI( scaled, rect );
							org.bytedeco.opencv.global.opencv_core.cvCopy( scaled, cropped );
							org.bytedeco.opencv.global.opencv_core.cvResetImageROI( scaled );
		                    
		                    // frame now holds the converted work image instead of the grabbed one,
		                    // so the recorder receives the processed picture.
		                    frame = converter.convert( cropped );
	                    }
	                    else
	                    {
		                    frame = converter.convert( scaled );
	                    }
	                }
	                
	                // The grabber's timestamp is passed on, so each output frame keeps its source
	                // timing.
	                recorder.setTimestamp(grabber.getTimestamp());
	                recorder.record(frame);
	                // Only frames with an image are counted, so a source that yields no
	                // convertible video ends with recorded at 0.
	                if (frame.image != null) recorded++;
                }
                catch (Exception e)
                {
                	// An error on one frame is logged and handled, and the loop moves on to the
                	// next frame.
                	FREUtils.log(TAG, "Error recording frame - continuing");
                	FREUtils.handleException( e );
                }
            }
            

            // Stopping the recorder finalises the output file; the grabber and the three work
            // images are released afterwards.
            recorder.stop();
            recorder.release();
            grabber.stop();
            grabber.release();
            
            org.bytedeco.opencv.global.opencv_core.cvReleaseImage(rotated);
            org.bytedeco.opencv.global.opencv_core.cvReleaseImage(scaled);
            org.bytedeco.opencv.global.opencv_core.cvReleaseImage(cropped);
            // The zero-frame check comes after the releases. Its exception is turned into a
            // failure by the outer handler, with this message as the error.
            if (recorded == 0) throw new Exception( "No video frame could be recorded" );
            
        	FREUtils.log(TAG, "PROCESSING COMPLETE" );
            FREUtils.log(TAG, "===========================================================");
	    }
	    catch (Exception e2)
	    {
	    	FREUtils.handleException( null, e2 );
	    	success = false;
	    	// _error carries the exception message into the error event; getMessage can return
	    	// null.
	    	_error = e2.getMessage();
	    }
        
        
        // We delete the temp file when we are finished with it
        File temp = new File( _sourcePath );
        // This runs after success and failure alike, and the result of delete() is not checked.
        temp.delete();
        
        
		return success;
	}

	
	
	@Override
	protected void onPostExecute( Boolean success )
	{
		//
		// if we should save to the camera roll
		//
		
		if (success)
		{
			// The camera roll copy starts only after successful processing and runs as its own
			// task, so RECORDING_COMPLETE below is dispatched without waiting for it.
			if (_saveToCameraRoll)
			{
				Date now = new Date();
				// The file name follows the pattern yyyy-MM-dd HH-mm-ss-SSS plus .mp4, and the
				// fixed locale keeps its format independent of device settings.
				SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss-SSS", Locale.UK );
				String name = f.format( now ) + ".mp4";				
				SaveVideoTask saveTask = new SaveVideoTask( name );
				saveTask.execute( _outputPath );
			}
		}
		
		
		//
		// Dispatch the complete event
		//
		
		
		try
		{
			if ( success )
			{
				if (CameraExtension.context != null)
				{
					CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.RECORDING_COMPLETE, "" );
				}
			}
			else
			{
				if (CameraExtension.context != null)
				{
					// Failures are reported with error code 1 and the message kept in _error.
					CameraExtension.context.dispatchStatusEventAsync( VideoRecordEvent.ERROR, VideoRecordEvent.formatErrorForEvent( 1, _error ) );
				}
			}	      	
		}
		catch (Exception e)
		{
			
		}
	}
    
}
