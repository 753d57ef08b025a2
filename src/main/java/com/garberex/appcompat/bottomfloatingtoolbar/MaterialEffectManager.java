/*
 * Gives a floating toolbar its material look: a blurred, color-blended background effect, a
 * gradient stroke, and two shadow-layer passes along a pill-shaped path. The constructor builds
 * the three configs, sets up the shadow paints (reading theme colors from the context), and then
 * sets up the stroke paint. The stroke setup reads the corner helper that the shadow setup
 * creates, so that order is required. applyMaterialBackground sets the view background once.
 * drawMaterialEffects runs on each draw: it rebuilds stroke size, padding, ratio and the shadow
 * path from the given rect, then draws the stroke and both shadow passes.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.graphics.OplusPathAdapter;
import com.oplus.os.OplusBuild;
import com.oplus.view.OplusViewBackgroundRenderEffect;

import java.lang.ref.WeakReference;

import colorres.AttrRes;
import themeattr.ThemeAttr;

/**
 * 材质效果管理器类，负责管理和应用各种材质相关的视觉效果，包括模糊、描边和内阴影等。
 *
 * <p>该类实现了多种高级视觉效果，如：1. 高斯模糊背景效果 2. 渐变描边效果 3. 双层内阴影效果
 *
 */
class MaterialEffectManager {
    /**
     * Minimum value of OplusBuild.VERSION.SDK_SUB_VERSION, checked only when the OS version code
     * is from R through TIRAMISU.
     */
    public static final int SDK_SUB_VERSION = 34;

    /**
     * Held weakly, so getContext can return null once the context is gone;
     * createBackgroundRenderEffect returns null in that case.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * Paints, path and rect are reused on every draw instead of being allocated per frame;
     * mInnerShadowPath is reset and refilled in updateStrokeAndShaderPath.
     */
    private final Paint mStrokePaint = new Paint();
    private final Path mInnerShadowPath = new Path();
    private final Paint mShadowLayerPaint0 = new Paint();
    private final Paint mShadowLayerPaint1 = new Paint();
    private final RectF mInnerShadowLayerRect = new RectF();

    /**
     * Full opacity on the 0–255 scale used by Paint.setAlpha.
     */
    private static final int ALPHA_VALUE = 255;

    MaterialEffectConfig.StrokeConfig.Builder mStrokeBuilder;
    /**
     * Kept after construction because updateInnerShadowPaint writes theme colors back into this
     * builder and rebuilds the config from it.
     */
    MaterialEffectConfig.InnerShadowConfig.Builder mInnerBuilder;
    MaterialEffectConfig.BlurConfig.Builder mBlurBuilder;
    /**
     * Built around mInnerShadowPath; its smooth style type decides between smooth and plain
     * rounded corners for both the stroke and the shadow path.
     */
    private COUIBottomFloatingToolbar.SmoothRoundCornerHelper mInnerShadowSmoothRoundPathHelper;
    private MaterialEffectConfig.StrokeConfig mStrokeConfig;
    private MaterialEffectConfig.InnerShadowConfig mInnerShadowConfig;
    private MaterialEffectConfig.BlurConfig mBlurConfig;
    private GradientStroke mGradientStroke;

    public MaterialEffectManager(Context context) {
        this(
                context,
                new MaterialEffectConfig.StrokeConfig.Builder(),
                new MaterialEffectConfig.InnerShadowConfig.Builder(),
                new MaterialEffectConfig.BlurConfig.Builder());
    }

    /**
     * 构造方法。
     *
     * @param context 上下文context
     * @param strokeBuilder 描边配置
     * @param innerBuilder 内阴影配置
     * @param blurBuilder 模糊配置
     */
    public MaterialEffectManager(
            Context context,
            MaterialEffectConfig.StrokeConfig.Builder strokeBuilder,
            MaterialEffectConfig.InnerShadowConfig.Builder innerBuilder,
            MaterialEffectConfig.BlurConfig.Builder blurBuilder) {
        mContextRef = new WeakReference<>(context);
        mStrokeBuilder = strokeBuilder;
        mInnerBuilder = innerBuilder;
        mBlurBuilder = blurBuilder;

        mStrokeConfig = strokeBuilder.build();
        // Replaced almost at once by updateInnerShadowPaint, which rebuilds it with the theme
        // shadow colors.
        mInnerShadowConfig = innerBuilder.build();
        mBlurConfig = blurBuilder.build();

        // Must run before initStrokeParams, which reads mInnerShadowSmoothRoundPathHelper;
        // swapping the two would dereference a null helper.
        initInnerShadowLayerPaint();
        initStrokeParams();
    }

    /**
     * 检查当前系统SDK版本是否满足要求。
     *
     * @return 如果系统版本满足要求返回true，否则返回false
     */
    public static boolean checkSdkVersion() {
        // Version code above TIRAMISU (33) passes outright; R (30) through 33 pass only if the
        // vendor sub-version is at least 34; anything below R fails.
        if (COUIVersionUtil.getOSVersionCode() > Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (COUIVersionUtil.getOSVersionCode() >= Build.VERSION_CODES.R) {
            return OplusBuild.VERSION.SDK_SUB_VERSION >= SDK_SUB_VERSION;
        }
        return false;
    }

    /**
     * 创建背景模糊效果。
     *
     * @return 创建的RenderEffect对象
     */
    private RenderEffect createBackgroundRenderEffect() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // The same radius on both axes gives an even blur; MIRROR reflects edge pixels for samples
        // taken past the bounds, instead of sampling empty space.
        RenderEffect baseEffect =
                RenderEffect.createBlurEffect(
                        mBlurConfig.mBlurRadius, mBlurConfig.mBlurRadius, Shader.TileMode.MIRROR);

        RenderEffect resultEffect;
        // Each color filter takes the previous effect as input, so the blur runs first, then the
        // base color, then the top color. Night and day use the same two colors and differ only in
        // blend modes: OVERLAY then LUMINOSITY at night, LUMINOSITY then COLOR_DODGE by day.
        if (COUIDarkModeUtil.isNightMode(context)) {
            RenderEffect tempEffect =
                    RenderEffect.createColorFilterEffect(
                            new BlendModeColorFilter(
                                    COUIContextUtil.getColor(
                                            getContext(), AttrRes.material_blur_base_color),
                                    BlendMode.OVERLAY),
                            baseEffect);
            resultEffect =
                    RenderEffect.createColorFilterEffect(
                            new BlendModeColorFilter(
                                    COUIContextUtil.getColor(
                                            getContext(), AttrRes.material_blur_top_color),
                                    BlendMode.LUMINOSITY),
                            tempEffect);
        } else {
            RenderEffect tempEffect =
                    RenderEffect.createColorFilterEffect(
                            new BlendModeColorFilter(
                                    COUIContextUtil.getColor(
                                            getContext(), AttrRes.material_blur_base_color),
                                    BlendMode.LUMINOSITY),
                            baseEffect);
            resultEffect =
                    RenderEffect.createColorFilterEffect(
                            new BlendModeColorFilter(
                                    COUIContextUtil.getColor(
                                            getContext(), AttrRes.material_blur_top_color),
                                    BlendMode.COLOR_DODGE),
                            tempEffect);
        }

        return resultEffect;
    }

    /**
     * 获取上下文对象。
     *
     * @return 当前上下文
     */
    private Context getContext() {
        return mContextRef.get();
    }

    /**
     * 初始化内阴影图层画笔。
     */
    private void initInnerShadowLayerPaint() {
        // The helper receives mInnerShadowPath itself, which is the path drawn by both shadow
        // paints.
        mInnerShadowSmoothRoundPathHelper =
                new COUIBottomFloatingToolbar.SmoothRoundCornerHelper(mInnerShadowPath);
        updateInnerShadowPaint();
    }

    /**
     * 初始化描边参数。
     */
    private void initStrokeParams() {
        // Every stroke property is copied from mStrokeConfig here, once. Only resolution, padding
        // and ratio are changed later, at draw time.
        mGradientStroke = new GradientStroke();

        // 平滑圆角样式为1
        if (mInnerShadowSmoothRoundPathHelper.getSmoothStyleType() == 1) {
            mGradientStroke.setCorner(
                    GradientStroke.CornerType.SMOOTH,
                    mStrokeConfig.mCorner,
                    mStrokeConfig.mWeight);
        } else {
            mGradientStroke.setCorner(
                    GradientStroke.CornerType.FULL, mStrokeConfig.mCorner, mStrokeConfig.mWeight);
        }

        mGradientStroke.setColor(mStrokeConfig.mColor);
        // A starting value only; updateStrokeAndShaderPath replaces the ratio on every draw with
        // one derived from the rect's shape.
        mGradientStroke.setRatio(mStrokeConfig.mRatio);
        // A stroke straddles its path, so doubling the wider of the two line widths leaves that
        // full width on each side. For example, near 1 and far 1.5 give 3. The paint's stroke
        // width below uses the same value.
        mGradientStroke.setWidth(
                Math.max(mStrokeConfig.mNearLineWidth, mStrokeConfig.mFarLineWidth) * 2f);
        mGradientStroke.setNearLineAlpha(mStrokeConfig.mNearLineAlpha);
        mGradientStroke.setNearLineWidth(mStrokeConfig.mNearLineWidth);
        mGradientStroke.setNearLineFadeToSides1(mStrokeConfig.mNearLineFadeToSides1);
        mGradientStroke.setNearLineFadeToSides2(mStrokeConfig.mNearLineFadeToSides2);
        mGradientStroke.setNearLineFadeTowardCenter1(mStrokeConfig.mNearLineFadeTowardCenter1);
        mGradientStroke.setNearLineFadeTowardCenter2(mStrokeConfig.mNearLineFadeTowardCenter2);
        mGradientStroke.setFarLineAlpha(mStrokeConfig.mFarLineAlpha);
        mGradientStroke.setFarLineWidth(mStrokeConfig.mFarLineWidth);
        mGradientStroke.setFarLineFadeToSides1(mStrokeConfig.mFarLineFadeToSides1);
        mGradientStroke.setFarLineFadeToSides2(mStrokeConfig.mFarLineFadeToSides2);
        mGradientStroke.setFarLineFadeTowardCenter1(mStrokeConfig.mFarLineFadeTowardCenter1);
        mGradientStroke.setFarLineFadeTowardCenter2(mStrokeConfig.mFarLineFadeTowardCenter2);

        mStrokePaint.setShader(mGradientStroke.getShader());
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(
                Math.max(mStrokeConfig.mNearLineWidth, mStrokeConfig.mFarLineWidth) * 2f);
        mStrokePaint.setAlpha(ALPHA_VALUE);
        // OVERLAY makes the gradient stroke blend with the blurred background under it rather than
        // cover it.
        mStrokePaint.setBlendMode(BlendMode.OVERLAY);
    }

    /**
     * 更新内阴影画笔配置。
     */
    private void updateInnerShadowPaint() {
        // The theme colors are written into the shared builder, so any later build() of
        // mInnerBuilder keeps them.
        mInnerShadowConfig =
                mInnerBuilder
                        .setShadow0Color(
                                COUIContextUtil.getColor(getContext(),
                                        AttrRes.inner_shadow_0_color))
                        .setShadow1Color(
                                COUIContextUtil.getColor(getContext(),
                                        AttrRes.inner_shadow_1_color))
                        .build();

        // With a transparent stroke color, the shadow layer is this pass's only source of color.
        mShadowLayerPaint0.setColor(Color.TRANSPARENT);
        mShadowLayerPaint0.setStyle(Paint.Style.STROKE);
        mShadowLayerPaint0.setStrokeWidth(mInnerShadowConfig.mShadow0Width);
        // The config alpha is a 0–1 fraction scaled to 0–255 and truncated, so 0.5 gives 127. Only
        // the RGB channels of the theme color are used; its own alpha is dropped.
        mShadowLayerPaint0.setShadowLayer(
                mInnerShadowConfig.mShadow0Radius,
                mInnerShadowConfig.mShadow0Dx,
                mInnerShadowConfig.mShadow0Dy,
                Color.argb(
                        (int) (mInnerShadowConfig.mShadow0Alpha * 255),
                        Color.red(mInnerShadowConfig.mShadow0Color),
                        Color.green(mInnerShadowConfig.mShadow0Color),
                        Color.blue(mInnerShadowConfig.mShadow0Color)));

        mShadowLayerPaint1.setColor(Color.TRANSPARENT);
        mShadowLayerPaint1.setStyle(Paint.Style.STROKE);
        mShadowLayerPaint1.setStrokeWidth(mInnerShadowConfig.mShadow1Width);
        mShadowLayerPaint1.setShadowLayer(
                mInnerShadowConfig.mShadow1Radius,
                mInnerShadowConfig.mShadow1Dx,
                mInnerShadowConfig.mShadow1Dy,
                Color.argb(
                        (int) (mInnerShadowConfig.mShadow1Alpha * 255),
                        Color.red(mInnerShadowConfig.mShadow1Color),
                        Color.green(mInnerShadowConfig.mShadow1Color),
                        Color.blue(mInnerShadowConfig.mShadow1Color)));

        // Night mode brightens the shadows with COLOR_DODGE; day mode blends them with OVERLAY.
        // Both layers always share the same mode.
        if (COUIDarkModeUtil.isNightMode(getContext())) {
            mShadowLayerPaint0.setBlendMode(BlendMode.COLOR_DODGE);
            mShadowLayerPaint1.setBlendMode(BlendMode.COLOR_DODGE);
        } else {
            mShadowLayerPaint0.setBlendMode(BlendMode.OVERLAY);
            mShadowLayerPaint1.setBlendMode(BlendMode.OVERLAY);
        }
    }

    /**
     * 更新描边和着色器路径。
     *
     * @param innerShadowRectF 内阴影矩形区域
     * @param paddingCircleX 水平内边距
     * @param paddingCircleY 垂直内边距
     */
    private void updateStrokeAndShaderPath(
            RectF innerShadowRectF, float paddingCircleX, float paddingCircleY) {
        if (mGradientStroke != null) {
            // The gradient canvas is the rect plus padding on both sides, truncated to int. A
            // 200×48 rect with padding 4 and 4 gives 208×56.
            mGradientStroke.setResolution(
                    (int) (innerShadowRectF.right - innerShadowRectF.left + paddingCircleX * 2),
                    (int) (innerShadowRectF.bottom - innerShadowRectF.top + paddingCircleY * 2));
            mGradientStroke.setPadding(paddingCircleX, paddingCircleY);
            // For w=200 and h=48 this is (300+48)/(2·248) ≈ 0.70, and a square gives 0.625. On an
            // empty rect the division is 0/0 and gives NaN.
            double ratio =
                    (1.5 * innerShadowRectF.width() + innerShadowRectF.height())
                            / ((innerShadowRectF.width() + innerShadowRectF.height()) * 2);
            mGradientStroke.setRatio((float) ratio);
        }

        // The shadow rect grows by the stretch amounts on every side. With stretch 2, a left/right
        // of 0/200 becomes −2/202.
        final RectF tempRectF = mInnerShadowLayerRect;
        tempRectF.left = innerShadowRectF.left - mInnerShadowConfig.mShadowLayerStretchDx;
        tempRectF.top = innerShadowRectF.top - mInnerShadowConfig.mShadowLayerStretchDy;
        tempRectF.right = innerShadowRectF.right + mInnerShadowConfig.mShadowLayerStretchDx;
        tempRectF.bottom = innerShadowRectF.bottom + mInnerShadowConfig.mShadowLayerStretchDy;
        // Reset so the new outline replaces the previous frame's instead of adding to it.
        mInnerShadowPath.reset();
        // A radius of half the height makes fully round ends. A stretched height of 52 gives
        // radius 26.
        if (mInnerShadowSmoothRoundPathHelper.getSmoothStyleType() == 1) {
            mInnerShadowSmoothRoundPathHelper
                    .getPathAdapter()
                    .addSmoothRoundRect(
                            mInnerShadowLayerRect,
                            mInnerShadowLayerRect.height() / 2f,
                            mInnerShadowLayerRect.height() / 2f,
                            Path.Direction.CCW);
        } else {
            mInnerShadowPath.addRoundRect(
                    mInnerShadowLayerRect,
                    mInnerShadowLayerRect.height() / 2f,
                    mInnerShadowLayerRect.height() / 2f,
                    Path.Direction.CCW);
        }
    }

    /**
     * 应用材质背景效果到指定视图。
     *
     * @param view 目标视图
     */
    void applyMaterialBackground(View view) {
        if (view == null) {
            return;
        }
        // Cleared first so no earlier background color stays under the render effect; the fallback
        // branch replaces it again.
        view.setBackgroundColor(Color.TRANSPARENT);
        if (MaterialEffectManager.checkSdkVersion()) {
            // The effect is built only where the OS has it, and it may be null once the context is
            // gone.
            RenderEffect renderEffect = createBackgroundRenderEffect();
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(renderEffect, view);
            // Asks for a new layout pass after the background effect is attached.
            view.requestLayout();
        } else {
            // On systems without the effect, a flat theme color stands in for the blur.
            view.setBackgroundColor(
                    COUIContextUtil.getAttrColor(getContext(),
                            ThemeAttr.materialFallbackBackgroundColor));
        }
    }

    /**
     * 绘制材质效果，包括描边和内阴影。
     *
     * @param canvas 画布对象
     * @param innerShadowRectF 内阴影矩形区域
     * @param bottomCornerFullRoundedStrokePath 底部圆角描边路径
     * @param paddingCircleX 水平内边距
     * @param paddingCircleY 垂直内边距
     */
    void drawMaterialEffects(
            Canvas canvas,
            RectF innerShadowRectF,
            Path bottomCornerFullRoundedStrokePath,
            float paddingCircleX,
            float paddingCircleY) {
        // Must come before drawing, because the stroke's size and ratio and the shadow path both
        // depend on this frame's rect.
        updateStrokeAndShaderPath(innerShadowRectF, paddingCircleX, paddingCircleY);

        // The stroke follows the caller's path, not mInnerShadowPath, so its shape is controlled
        // by the caller.
        canvas.drawPath(bottomCornerFullRoundedStrokePath, mStrokePaint);

        // Drawn in order, so layer 1 is painted over layer 0 along the same path.
        canvas.drawPath(mInnerShadowPath, mShadowLayerPaint0);
        canvas.drawPath(mInnerShadowPath, mShadowLayerPaint1);
    }
}
