/*
 * Resizes the selected crop region during a pinch. Each scale step multiplies the region's width
 * by the scale factor, bounds the result, and shifts the region by half the change. It then passes
 * the region with the container size to clampCrop, stores it on the item and moves the circle
 * overlay to match. A step is handled only while a presenter exists and its item is the view
 * model's selected item, and targetView must be the CircleStrokeView overlay.
 */
package gesture;

import app.touch.CircleStrokeView;

import android.graphics.RectF;
import android.view.ScaleGestureDetector;
import android.view.View;

import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.pages.PhotoPageBase;
import veldenia.ambi.pages.CropTouchListener;
import veldenia.ambi.pages.PhotoViewModel;

import app.model.Subscription;

public final class PhotoScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CropTouchListener presenter;
    public View targetView;

    public PhotoScaleListener(CropTouchListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        CropTouchListener presenter = this.presenter;
        if (presenter == null) {
            return false;
        } else {
            float scaleFactor = detector.getScaleFactor();
            View view = this.targetView;
            PhotoViewModel viewModel = presenter.editor;
            viewModel.getClass();

            CircleStrokeView circleStrokeView = (CircleStrokeView) view;
            Subscription selectedItem = viewModel.selectedItem2;
            if (selectedItem != null && selectedItem == presenter.item) {
                Subscription subscription = presenter.item;
                RectF rect = subscription.bounds;
                int width = ((PhotoView) viewModel.binding.second).getWidth(); // 容器宽度
                int height = ((PhotoView) viewModel.binding.second).getHeight(); // 容器高度

                // The width is bounded to 0.08 to 1.0 after scaling. For example, 0.5 × 1.2 gives
                // 0.6, 0.9 × 1.2 = 1.08 becomes 1.0, and 0.1 × 0.5 = 0.05 becomes 0.08.
                float size = rect.width() * scaleFactor;
                float minSize = 0.08F;
                float maxSize = 1.0F;

                // 限制缩放范围
                if (size < minSize) {
                    size = minSize;
                } else if (size > maxSize) {
                    size = maxSize;
                }

                // 根据缩放计算裁剪区域新的边界
                float deltaX = (rect.width() - size) / 2.0F;
                RectF r = new RectF(rect);
                // The vertical shift and the new height scale by container width over height. For
                // example, in a 1000×500 container a size of 0.3 gives a height of 0.6.
                float deltaY = deltaX * (float) width / (float) height;
                // Moving left by half the width change keeps the horizontal centre. For example, a
                // width of 0.5 shrinking to 0.4 moves left in by 0.05 and right in by 0.05.
                r.offset(deltaX, deltaY);
                r.right = r.left + size;
                r.bottom = r.top + size * (float) width / (float) height;
                PhotoPageBase.clampCrop(r, width, height);
                subscription.setBounds(r);

                // 更新 CircleStrokeView 的大小和位置
                float sizeScale = r.width();
                float posX = r.left;
                float posY = r.top;
                circleStrokeView.sizeScale = sizeScale;
                circleStrokeView.positionX = posX;
                circleStrokeView.positionY = posY;
                circleStrokeView.invalidate();
                circleStrokeView.requestLayout();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        CropTouchListener presenter = this.presenter;
        // Begin accepts the gesture whenever a presenter exists; the selected item is checked only
        // later, in onScale.
        if (presenter != null) {
            detector.getScaleFactor(); // 获取当前缩放因子
            return true;
        } else {
            return false;
        }
    }
}
