/*
 * Shows a camera preview with a graphic overlay and runs frame processing for it. createChildView
 * builds the binding that every later callback reads. onPrepareStart creates one FrameProcessor
 * and swaps in a fresh ProcessingSession. onResume hands that processor to the preview, onPause
 * stops the preview's processor, and onDestroy releases it. The processor field is shared between
 * these callbacks, so onResume does nothing until onPrepareStart has created one.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.tasks.FrameProcessor;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.vision.CameraSourcePreview;
import veldenia.ambi.vision.GraphicOverlay;
import com.google.android.gms.internal.measurement.P1_2;
import app.log.DeviceLog;
import processing.ProcessingSession;
import app.check.ViewFinder;

import java.io.IOException;

public abstract class CameraPage extends BaseScreenFragment {

   public P1_2 binding;
   public FrameProcessor processor;
   public StringListener callbacks;

   /**
    * Page preparation entry point
    */
   @Override
   public final void onPrepareStart() {
      // With no view, createChildView has not run and the binding's overlay and preview cannot be
      // used.
      if (getView() == null) {
         return;
      }

      Casa act = (Casa) requireActivity();
      // The processor is created only once and kept across later prepares; only its session is
      // replaced.
      if (this.processor == null) {
         this.processor = new FrameProcessor(act, (GraphicOverlay) binding.q);
      }

      try {
         FrameProcessor processor = this.processor;
         ProcessingSession session = new ProcessingSession(new CameraCallback(0, this), new CameraCallback(0, this),
            new CameraCallback(0, this));
         // Replace the running session, shutting the previous one down first
         synchronized (processor.lock) {
            // Done under the processor's lock, so the queue clear, the shutdown of the old session
            // and the swap happen as one step for any code that holds the same lock.
            processor.frameQueue.clear();
            ProcessingSession previous = processor.session;
            if (previous != null) {
               // The old session's counters go back to their start values, with the minimums at
               // Long.MAX_VALUE so any later reading lowers them, before its timer and detector
               // are closed.
               previous.worker.stopped.set(true);
               previous.closed = true;
               previous.frameCount = 0;
               previous.latencySum = 0L;
               previous.minLatency = Long.MAX_VALUE;
               previous.detectorLatencySum = 0L;
               previous.minDetectorLatency = Long.MAX_VALUE;
               previous.timer.cancel();
               previous.detector.close();
            }
            processor.session = session;
         }
      } catch (RuntimeException e) {
         // A RuntimeException from building or swapping the session is only logged, so the page
         // keeps whatever session the processor had before.
         DeviceLog.error("Can not create image processor", e);
      }
   }

   /**
    * Child view provider
    */
   @Override
   public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(2131492896, container, false);
      // Holds the ID reported if a lookup fails: first the overlay's ID, then the preview's once
      // the overlay is found.
      int missingId = 2131296804;
      GraphicOverlay overlay = (GraphicOverlay) ViewFinder.findView(view, 2131296804);
      if (overlay != null) {
         missingId = 2131297340;
         CameraSourcePreview preview = (CameraSourcePreview) ViewFinder.findView(view, 2131297340);
         if (preview != null) {
            ConstraintLayout layout = (ConstraintLayout) view;
            this.binding = new P1_2(layout, overlay, preview, 7);
            return layout;
         }
      }
      String resourceName = view.getResources().getResourceName(missingId);
      // A missing overlay or preview fails at once, naming the resource that could not be found.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Cleans up object
    */
   @Override
   public final void onDestroy() {
      super.onDestroy();
      FrameProcessor processor = this.processor;
      if (processor != null) {
         processor.release();
      }
   }

   /**
    * Called when page is paused
    */
   @Override
   public final void onPause() {
      super.onPause();

      // Stops the processor that onResume attached to the preview; the page's own processor is
      // kept and released only in onDestroy.
      FrameProcessor previewProcessor = ((CameraSourcePreview) binding.r).processor;
      if (previewProcessor != null) {
         previewProcessor.stop();
      }
   }

   /**
    * Called when page returns from pause
    */
   @Override
   public final void onResume() {
      super.onResume();

      FrameProcessor processor = this.processor;
      if (processor != null) {
         try {
            P1_2 binding = this.binding;
            CameraSourcePreview preview = (CameraSourcePreview) binding.r;
            preview.overlay = (GraphicOverlay) binding.q;
            preview.processor = processor;
            // The start request flag is set before start() is called on the preview.
            preview.startRequested = true;
            preview.start();
         } catch (IOException e) {
            // If the preview cannot start, the processor is released and cleared, so later resumes
            // do nothing until onPrepareStart creates a new one.
            this.processor.release();
            this.processor = null;
         }
      }
   }

   @Override
   public final void onClick(View v) {
      // The tag is compared by reference, then the back action is posted to the UI thread.
      if (v.getTag() == "back") {
         ((Casa) requireActivity()).runOnUiThread(new PageRunnable(0, this));
      }
   }
}
