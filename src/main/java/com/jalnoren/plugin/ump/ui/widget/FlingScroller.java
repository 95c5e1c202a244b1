/*
 * Drives a two-dimensional scroll or fling animation. A caller starts it with startScroll or
 * fling, then calls computeScrollOffset each frame and reads getCurrX/getCurrY until that call
 * returns false. Scroll mode maps elapsed time through an interpolator onto a fixed start-to-end
 * offset. Fling mode derives a duration and a total distance from the initial speed and friction,
 * then follows a spline table sampled at 101 points, interpolating linearly between samples. Both
 * modes share the start time, the start and final coordinates and the finished flag.
 * abortAnimation, setFinalX/Y and extendDuration also change these while an animation runs.
 */
package com.jalnoren.plugin.ump.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 提高系统{@link android.widget.OverScroller}的灵活性
 */
public class FlingScroller {
    /**
     * The interpolator, used for making scrollers start/stop gradually.
     */
    private final Interpolator interpolator;
    /**
     * Pixels per inch.
     */
    private final float ppi;
    /**
     * Whether the scroller has finished scrolling.
     */
    private boolean finished;
    /**
     * Current x position.
     */
    private int currX;
    /**
     * Current y position.
     */
    private int currY;
    /**
     * 起始坐标x（绝对）
     */
    private int startX;
    /**
     * 起始坐标y（绝对）
     */
    private int startY;
    /**
     * 滚动开始的时间
     */
    private long startTime;
    /**
     * 动画持续时间(毫秒)
     */
    private int duration;
    /**
     * 最终滚动到的x坐标
     */
    private int finalX;
    /**
     * 最终滚动到的y坐标
     */
    private int finalY;
    /**
     * Shared with FluidInterpolator, which normalizes its curve so that an input of ONE maps to
     * ONE.
     */
    private static final float ONE = 1.0F;
    /**
     * Scales the speed inside getSplineDeceleration: the log is taken of INFLEXION * |velocity|
     * divided by friction * referenceDeceleration.
     */
    private static final float INFLEXION = 0.35F;
    /**
     * Selects the branch taken in computeScrollOffset and getCurrVelocity; startScroll sets
     * MODE_SCROLL and fling sets MODE_FLING.
     */
    private static final int MODE_SCROLL = 0;
    private static final int MODE_FLING = 1;
    /**
     * MODE_SCROLL (set scroll，默认) / MODE_FLING(set fling)
     */
    private int mode;
    /**
     * Cached 1 / duration, so scroll mode turns elapsed milliseconds into a 0..1 fraction by
     * multiplying; only startScroll and extendDuration set it.
     */
    private float durationReciprocal;
    /**
     * Scroll-mode offsets from the start point; setFinalX and setFinalY recompute them so the
     * interpolation ends on the new target.
     */
    private float deltaX;
    private float deltaY;
    /**
     * x方向上最小的滚动值
     */
    private int minX;
    /**
     * x方向上最大的滚动值
     */
    private int maxX;
    /**
     * y方向上最小的滚动值
     */
    private int minY;
    /**
     * y方向上最大的滚动值
     */
    private int maxY;
    /**
     * 据滚动开始的总路程（估测值），单位：像素
     */
    private int flingDistance;
    /**
     * The variant of {link ViewConfiguration#getScrollFriction}
     */
    private float friction;
    /**
     * Number of spline segments; both tables hold SPLINE_SIZE + 1 samples, so a segment starting
     * at any index below SPLINE_SIZE has its end sample.
     */
    private static final int SPLINE_SIZE = 100;
    /**
     * Inner weights of the cubic that the static block solves against each time fraction;
     * SPLINE_HALF plays the same role in the other cubic.
     */
    private static final float START_TENSION = 0.175F;
    private static final float END_TENSION = 0.35000002F;
    private static final float SPLINE_HALF = 0.5F;
    /**
     * Distance fraction covered at time fraction i / SPLINE_SIZE; computeScrollOffset interpolates
     * linearly between neighbouring entries.
     */
    private static final float[] SPLINE_POSITION = new float[SPLINE_SIZE + 1];
    private static final float[] SPLINE_VELOCITY = new float[SPLINE_SIZE + 1];
    /**
     * Current velocity
     */
    private float currVelocity;
    /**
     * About 2.358 (ln 0.78 / ln 0.9). The spline formulas use DECELERATION_RATE /
     * (DECELERATION_RATE - 1) ≈ 1.736 for distance and 1 / (DECELERATION_RATE - 1) ≈ 0.736 for
     * duration.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    /**
     * Deceleration derived from the current friction
     */
    private float deceleration;
    /**
     * Deceleration acceleration
     */
    private float referenceDeceleration;
    /**
     * Milliseconds used by the four-argument startScroll.
     */
    private static final int DEFAULT_DURATION = 250;
    /**
     * Whether to support flywheel
     * 是否支持飞轮
     */
    private boolean flywheel;
    /**
     * 初始速度
     */
    private float velocity;

    /* 预先计算样条曲线的位置表和速度表 */
    static {
        // x_min and y_min live outside the loop, so each bisection starts from the previous
        // sample's root; this works because both cubics rise steadily on 0..1 and alpha rises with
        // i.
        float x_min = 0.0F;
        float y_min = 0.0F;
        for (int i = 0; i < SPLINE_SIZE; i++) {
            // Time fraction of sample i, from 0 to 0.99; entry SPLINE_SIZE is filled after the
            // loop.
            float alpha = (float) i / SPLINE_SIZE;
            float xmax = 1.0F;
            while (true) {
                // Bisection for the parameter x where the tension cubic equals alpha within 1e-5,
                // halving [x_min, xmax] each pass; for i = 0 it closes in on x near 0, giving a
                // position near 0.
                float x = x_min + (xmax - x_min) / 2.0F;
                float coef = 3.0F * x * (1.0F - x);
                float tmp = coef * ((1.0F - x) * START_TENSION + x * END_TENSION) + x * x * x;
                if (!(Math.abs(tmp - alpha) < 1.0E-5D)) {
                    if (tmp > alpha) {
                        xmax = x;
                    } else {
                        x_min = x;
                    }
                    continue;
                }

                // Evaluates the other cubic, with SPLINE_HALF and 1 as inner weights, at the same
                // parameter to get the distance fraction for this time fraction.
                SPLINE_POSITION[i] = coef * ((1.0F - x) * SPLINE_HALF + x)
                        + x * x * x;
                float ymax = 1.0F;
                // Same bisection with the two cubics swapped: solve the SPLINE_HALF cubic for
                // alpha, then evaluate the tension cubic at that y.
                while (true) {
                    float y = y_min + (ymax - y_min) / 2.0F;
                    coef = 3.0F * y * (1.0F - y);
                    tmp = coef * ((1.0F - y) * SPLINE_HALF + y) + y * y * y;
                    if (!(Math.abs(tmp - alpha) < 1.0E-5D)) {
                        if (tmp > alpha) {
                            ymax = y;
                        } else {
                            y_min = y;
                        }
                        continue;
                    }

                    SPLINE_VELOCITY[i] = coef * ((1.0F - y) * START_TENSION + y
                            * END_TENSION) + y * y * y;
                    break;
                }
                break;
            }
        }
        // Pins the last samples to exactly 1, so the final segment ends at the full distance.
        SPLINE_VELOCITY[SPLINE_SIZE] = SPLINE_POSITION[SPLINE_SIZE] = 1.0F;
    }

    public FlingScroller(Context context) {
        this(context, null);
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        // Flywheel is on by default only for apps targeting Honeycomb or later.
        this(context, interpolator, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Starts finished, so computeScrollOffset returns false until startScroll or fling runs. A
     * null interpolator is replaced by FluidInterpolator. ppi is density * 160, e.g. 320 for
     * density 2. deceleration uses the system scroll friction. referenceDeceleration uses a fixed
     * 0.84 and, with the friction field, sets the spline distance and duration in fling.
     */
    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        finished = true;
        friction = ViewConfiguration.getScrollFriction();
        if (interpolator == null) {
            this.interpolator = new FluidInterpolator();
        } else {
            this.interpolator = interpolator;
        }
        ppi = context.getResources().getDisplayMetrics().density * 160.0F;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
        referenceDeceleration = computeDeceleration(0.84F);
    }

    /**
     * Linear in both ppi and friction: with ppi 320 and friction 0.015, 386.0878 * 320 * 0.015 ≈
     * 1853.
     */
    private float computeDeceleration(float friction) {
        return 386.0878F * ppi * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrX() {
        return currX;
    }

    public final int getCurrY() {
        return currY;
    }

    /**
     * In fling mode this returns the speed computeScrollOffset last stored, in pixels per second.
     * Otherwise it decays the velocity field linearly with elapsed time, as deceleration * ms /
     * 2000. fling reads this value for the flywheel boost.
     */
    public float getCurrVelocity() {
        return mode == MODE_FLING ? currVelocity : velocity - deceleration * timePassed() / 2000.0F;
    }

    public final int getStartX() {
        return startX;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalX() {
        return finalX;
    }

    public final int getFinalY() {
        return finalY;
    }

    public final int getDuration() {
        return duration;
    }

    /**
     * Measures from the same start time, so the remaining time becomes extend: 100 ms elapsed with
     * extend 300 gives duration 400. Clears finished, so an ended animation runs again.
     */
    public void extendDuration(int extend) {
        int passed = timePassed();
        duration = passed + extend;
        durationReciprocal = 1.0F / duration;
        finished = false;
    }

    /**
     * 已经滚动过的时间
     */
    public int timePassed() {
        // Milliseconds since startScroll or fling recorded startTime, on the animation clock that
        // computeScrollOffset also reads.
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    /**
     * Scroll mode reads deltaX, while fling mode reads finalX directly and still clamps to
     * minX..maxX. Clearing finished lets a stopped animation resume toward the new target.
     */
    public void setFinalX(int newX) {
        finalX = newX;
        deltaX = finalX - startX;
        finished = false;
    }

    public void setFinalY(int newY) {
        finalY = newY;
        deltaY = finalY - startY;
        finished = false;
    }

    /**
     * Changes the next fling's duration and distance through the friction field; a fling already
     * running keeps its computed path.
     */
    public final void setFriction(float friction) {
        deceleration = computeDeceleration(friction);
        this.friction = friction;
    }

    /**
     * 给定速度是否与当前滚动方向一致
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        // Compares signs per axis, so a zero velocity component only matches a zero offset on that
        // axis; always false once finished.
        int dx = finalX - startX;
        int dy = finalY - startY;
        return !finished && Math.signum(xvel) == Math.signum(dx)
                && Math.signum(yvel) == Math.signum(dy);
    }

    /**
     * set scroll
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION/* 250 */);
    }

    /**
     * set scroll
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = MODE_SCROLL;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        // With duration 0 the reciprocal is infinite, but computeScrollOffset then goes straight
        // to the final point, since elapsed time is never below 0.
        durationReciprocal = 1.0F / duration;
    }

    /**
     * Returns true when it moved the current point, including the call that reaches the end and
     * sets finished. Returns false only if the animation was already finished, so callers keep
     * calling it each frame until false.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        } else {
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            // Once elapsed time reaches duration, both modes snap to the final point and finish.
            if (timePassed < duration) {
                switch (mode) {
                    case MODE_SCROLL: { // 0
                        //记录滚动过的距离占滚动总距离的百分比
                        float distanceCoef = interpolator.getInterpolation(timePassed * durationReciprocal);
                        // With startX 100, dx 200 and a coefficient of 0.6, currX is 100 + 120 =
                        // 220.
                        currX = startX + Math.round(distanceCoef * deltaX);  // 滚动过的距离 = 起始坐标 + 总偏移量 * 百分比
                        currY = startY + Math.round(distanceCoef * deltaY);
                        break;
                    }
                    case MODE_FLING: { // 1
                        float durationFloat = duration;  // 滚动总时间
                        float timePassedFloat = timePassed / durationFloat;  // 此刻滚动的时间 / 滚动总时间
                        float distanceCoef = 1.0F; // 此刻滚动过的距离 / 滚动总路程（此值会一直持续增长，直到结束为1）
                        float velocityCoef = 0.0F;
                        // Time fraction 0.374 gives index 37: the segment from 0.37 to 0.38, with
                        // distance SPLINE_POSITION[37] + slope * 0.004.
                        int index = (int) (SPLINE_SIZE * timePassedFloat);  // 滚动总时间的百分比
                        float distanceCoefStart = 0.0F;
                        // At index SPLINE_SIZE there is no next sample, so the defaults keep the
                        // full distance and zero velocity.
                        if (index < SPLINE_SIZE) {
                            float timeCoefStart = (float) index / SPLINE_SIZE;  // 当前区段起点的时间比例
                            int nextIndex = index + 1;
                            // 当前区段内x坐标比例的间隔
                            float segmentDistanceCoef = SPLINE_POSITION[nextIndex] - SPLINE_POSITION[index];

                            // 当前区段内时间比例的间隔
                            float timeCoefEnd = (float) nextIndex / SPLINE_SIZE;
                            float segmentDurationCoef = timeCoefEnd - timeCoefStart;
                            // 起始点x轴坐标
                            distanceCoefStart = SPLINE_POSITION[index];
                            /*
                            x" = ((x2 - x1) / (t2 - t1)) * (t' - t1) + x1
                            distanceCoef = segmentDistanceCoef / segmentDurationCoef * (timePassedFloat - timeCoefStart) + distanceCoefStart
                            distanceCoefStart = SPLINE_POSITION[index] 上一点距离（位置、坐标）
                            */
                            velocityCoef = segmentDistanceCoef / segmentDurationCoef;
                            distanceCoef = distanceCoefStart + velocityCoef * (timePassedFloat - timeCoefStart);

                        }
                        // 当前速度 = velocityCoef * flingDistance / durationFloat * 1000
                        currVelocity = velocityCoef * flingDistance / durationFloat * 1000.0F;
                        // Scales the fraction onto the start-to-final span, then clamps to the
                        // bounds fling received; the clamp still matters after setFinalX or
                        // setFinalY move the target.
                        currX = startX + Math.round(distanceCoef * (finalX - startX));
                        currX = Math.min(currX, maxX);
                        currX = Math.max(currX, minX);

                        currY = startY + Math.round(distanceCoef * (finalY - startY));
                        currY = Math.min(currY, maxY);
                        currY = Math.max(currY, minY);

                        // Can finish before duration runs out when both axes already sit on their
                        // final values.
                        if (currX == finalX && currY == finalY) {
                            finished = true;
                        }
                        break;
                    }
                }
            } else {
                currX = finalX;
                currY = finalY;
                finished = true;
            }
            return true;
        }
    }

    /**
     * The next computeScrollOffset call returns false, and getCurrX/getCurrY report the final
     * point.
     */
    public void abortAnimation() {
        currX = finalX;
        currY = finalY;
        finished = true;
    }

    /**
     * @param minX left
     * @param maxX right
     * @param minY top
     * @param maxY bottom
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY) {
        // Flywheel: while a previous animation is running, its current speed is split along its
        // start-to-final direction and added to the new velocity when the signs match on both
        // axes. For example, an old motion along +x at 1000 px/s and a new velocity of (800, 0)
        // give (1800, 0).
        if (flywheel && !finished) {
            float oldVel = getCurrVelocity();

            float dx = finalX - this.startX;
            float dy = finalY - this.startY;
            float hyp = (float) Math.hypot(dx, dy);
            float ndx = dx / hyp;
            float ndy = dy / hyp;
            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math
                    .signum(oldVelocityY)) {
                velocityX = (int) (velocityX + oldVelocityX);
                velocityY = (int) (velocityY + oldVelocityY);
            }
        }

        mode = MODE_FLING;
        finished = false;
        // Speed is the magnitude of both components; duration and distance depend only on it, and
        // coeffX/coeffY carry the direction. Zero speed makes the log negative infinity, so
        // duration and distance both come out 0 and the next computeScrollOffset snaps to the
        // start point.
        float velocity = (float) Math.hypot(velocityX, velocityY);
        this.velocity = velocity;
        // 根据恒定的减速度和参数velocity/速率，计算滚动持续时间
        duration = getSplineFlingDuration(velocity);
        // 记录开始滚动的时间
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        float coeffX = velocity == 0.0F ? 1.0F : velocityX / velocity;
        float coeffY = velocity == 0.0F ? 1.0F : velocityY / velocity;
        // 根据参数velocity，基于恒定的减速度，估算滚动的总路程
        double totalDistance = getSplineFlingDistance(velocity);
        // 根据初始速度方向的正负值，添加正负号
        flingDistance = (int) (totalDistance * Math.signum(velocity));
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Start 0, distance 1000 and velocity (600, 800) give coeffX 0.6, so finalX is 600 before
        // clamping to minX..maxX.
        finalX = startX + (int) Math.round(totalDistance * coeffX);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);
        finalY = startY + (int) Math.round(totalDistance * coeffY);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * 基于参数velocity，计算滚动的总路程
     *
     * @param velocity 初速度
     */
    private double getSplineFlingDistance(float velocity) {
        // Computes friction * referenceDeceleration * e^(1.736 * l). With ppi 320, friction 0.015
        // and a speed of 4000 px/s, l ≈ -0.106 and the distance is about 1557 * 0.831 ≈ 1294 px.
        double l = getSplineDeceleration(velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0D;
        // referenceDeceleration 减速度
        return (friction * referenceDeceleration) * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    /**
     * 基于参数velocity，计算滚动持续时间（毫秒）
     *
     * @param velocity 初始速度
     */
    private int getSplineFlingDuration(float velocity) {
        // 根据恒定的减速度和给定的速度计算滚动持续时间
        double l = getSplineDeceleration(velocity);
        // getSplineDeceleration(velocity) / (DECELERATION_RATE-1)
        double decelMinusOne = DECELERATION_RATE - 1.0D;
        // 1000 * e^(0.736 * l) milliseconds; the example above gives about 924 ms.
        return (int) (1000.0D * Math.exp(l / decelMinusOne));
    }

    /**
     * @param velocity 初速度
     */
    private double getSplineDeceleration(float velocity) {
        // Log of INFLEXION times the speed over friction * referenceDeceleration: 0.35 * 4000 /
        // 1557 ≈ 0.899, whose log is about -0.106. Zero speed yields negative infinity.
        return Math.log(INFLEXION * Math.abs(velocity) / (friction * referenceDeceleration));
    }

    /**
     * Default interpolator for scroll mode: it accelerates along a convex piece up to a scaled
     * input of 1, then approaches 1 exponentially, normalized so 0 maps to 0 and 1 maps to 1.
     */
    static class FluidInterpolator implements Interpolator {
        private static final float VISCOUS_SCALE = 8.0F;
        private static final float VISCOUS_NORMALIZE;
        private static final float VISCOUS_OFFSET;

        @Override
        public float getInterpolation(float input) {
            // The offset is added only to positive results, so an input of 0 stays exactly 0.
            float interpolated = VISCOUS_NORMALIZE * viscousFluid(input);
            if (interpolated > 0.0F) {
                interpolated += VISCOUS_OFFSET;
            }

            return interpolated;
        }

        private static float viscousFluid(float x) {
            // Input 0..1 is stretched to 0..8, so the first branch covers only the first eighth of
            // the time.
            x *= VISCOUS_SCALE;
            if (x < ONE) {
                x -= 1.0F - (float) Math.exp(-x);
            } else {
                // Equals the first branch's value at x = 1, which is 1 - (1 - e^-1), so the two
                // branches meet there.
                float start = 0.36787945F;
                x = 1.0F - (float) Math.exp(ONE - x);
                x = start + x * (1.0F - start);
            }

            return x;
        }

        static {
            // Both come from the raw end value viscousFluid(1), so getInterpolation(1) returns 1;
            // the offset absorbs float rounding in that product.
            VISCOUS_NORMALIZE = ONE / viscousFluid(ONE);
            VISCOUS_OFFSET = ONE - VISCOUS_NORMALIZE * viscousFluid(ONE);
        }
    }
}
