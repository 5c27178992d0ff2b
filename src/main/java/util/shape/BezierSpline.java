/*
 * Serves three roles through four untyped fields, chosen by the constructor. The no-argument
 * constructor fills them with BrushPoints: shiftControlPoints feeds in each input point and
 * evaluateAt samples the quadratic curve between successive midpoints. The four-argument
 * constructor supplies the helpers that logAdapterStatus needs. The i1_2 constructor starts a
 * builder whose fields are assigned directly and validated by build(). Each method casts the
 * fields to its own role's types, so using an instance made for another role throws.
 */
package util.shape;

import app.brush.BrushPoint;

import bi.i1_2;

import com.google.android.gms.internal.ads.zzbqe;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import pb.r_2;

import ads4.ab1;
import ads4.ap0;
import ads4.ay1;
import ads4.ci_2;
import ads4.ni_2;
import ads4.pp0;
import ads4.qp0;
import ads4.tb1;
import ads4.td1;
import ads4.ud1;
import ads4.ww0;
import ads4.xa1;
import ads4.yx1;
import ads4.zo0;
import ads4.zx1;

public final class BezierSpline {
    /**
     * Curve control point, the tb1 error-message mapper, or the key size, depending on role.
     */
    public Object startPoint;
    /**
     * Curve end point, the ap0 adapter lookup, or the tag size.
     */
    public Object endPoint;
    /**
     * Latest raw input point, the qp0 builder source, or the hash type.
     */
    public Object tempPoint;
    /**
     * Curve start point, the ud1 event sink, or the variant.
     */
    public Object midPoint;

    public BezierSpline() {
        this.startPoint = new BrushPoint();
        this.endPoint = new BrushPoint();
        this.tempPoint = new BrushPoint();
        this.midPoint = new BrushPoint();
    }

    /**
     * Sums in double before halving and narrows back to float; average(2, 5) is 3.5.
     */
    public final float average(float first, float second) {
        return (float) ((first + second) / 2.0);
    }

    /**
     * Advances the curve by one input point: the old end becomes the new start, the previous raw
     * point becomes the control, and the new end lies halfway between that raw point and the new
     * one, which is kept for next time. Example: previous raw (0, 0, width 2) and new (10, 4,
     * width 4) give end (5, 2, 3).
     */
    public final void shiftControlPoints(BrushPoint point) {
        float pointX = point.x;
        float pointY = point.y;
        float pointWidth = point.width;

        ((BrushPoint) (midPoint)).set((BrushPoint) (endPoint));
        ((BrushPoint) (startPoint)).set((BrushPoint) (tempPoint));

        // The two sets above must run first so that start and control take the old end and the old
        // raw point; temp is endPoint itself, updated in place.
        BrushPoint temp = (BrushPoint) (endPoint);

        float endX = average(((BrushPoint) (tempPoint)).x, pointX);
        float endY = average(((BrushPoint) (tempPoint)).y, pointY);
        float endWidth = average(((BrushPoint) (tempPoint)).width, pointWidth);

        temp.set(endX, endY, endWidth);

        ((BrushPoint) (tempPoint)).set(pointX, pointY, pointWidth);
    }

    // quadratic curve from midPoint over startPoint to endPoint; the width changes linearly
    public final BrushPoint evaluateAt(double t) {
        // Expanded form of (1-t) squared times start plus 2t(1-t) times control plus t squared
        // times end, with midPoint as start; t = 0 gives midPoint and t = 1 gives endPoint.
        // Example: x values 0, 10 and 20 at t = 0.5 give 10 + 0 + 0 = 10.
        double fromX = ((BrushPoint) (midPoint)).x;
        double controlX = ((BrushPoint) (startPoint)).x;
        float fx = (float) ((controlX - fromX) * 2.0 * t
                + (((BrushPoint) (endPoint)).x - controlX * 2.0 + fromX) * t * t + fromX);

        double fromY = ((BrushPoint) (midPoint)).y;
        double controlY = ((BrushPoint) (startPoint)).y;
        float fy = (float) ((controlY - fromY) * 2.0 * t
                + (((BrushPoint) (endPoint)).y - controlY * 2.0 + fromY) * t * t + fromY);

        double fromWidth = ((BrushPoint) (midPoint)).width;
        // Width moves linearly from midPoint to endPoint; the control point's width plays no part.
        float fw = (float) ((((BrushPoint) (endPoint)).width - fromWidth) * t + fromWidth);

        BrushPoint value = new BrushPoint();
        value.set(fx, fy, fw);
        return value;
    }

    /**
     * Records one adapter status event with latency, status code, optional error code and mapped
     * message, and adapter name and versions when found. A flag lookup picks one of two paths that
     * add these values: one builds a td1 event and hands it to the ud1 sink, the other fills a pp0
     * from the qp0 source and ends with e().
     */
    public final void logAdapterStatus(ab1 request, xa1 response, int statusCode, ww0 error, long latency) {
        ci_2 flag = ni_2.k7;
        if ((Boolean) r_2.d.c.a(flag)) {
            td1 event = td1.b("adapter_status");
            event.e(request);
            event.a.put("aai", response.x);
            event.a("adapter_l", String.valueOf(latency));
            event.a("sc", Integer.toString(statusCode));
            if (error != null) {
                event.a("arec", Integer.toString(error.zzb().a));
                // A null mapping leaves areec out; arec is added for every non-null error.
                String reason = ((tb1) startPoint).a(error.getMessage());
                if (reason != null) {
                    event.a("areec", reason);
                }
            }
            // Looked up by response.u; when nothing is found no adapter keys are added, and each
            // version key is skipped when its value is null.
            zo0 adapter = ((ap0) this.endPoint).b(response.u);
            if (adapter != null) {
                event.a("ancn", adapter.a);
                zzbqe version = adapter.b;
                if (version != null) {
                    event.a("adapter_v", version.toString());
                }
                zzbqe sdkVersion = adapter.c;
                if (sdkVersion != null) {
                    event.a("adapter_sv", sdkVersion.toString());
                }
            }
            ((ud1) midPoint).a(event);
            return;
        }
        pp0 builder = ((qp0) this.tempPoint).a();
        builder.d(request);
        builder.c(response);
        builder.a("action", "adapter_status");
        builder.a("adapter_l", String.valueOf(latency));
        builder.a("sc", Integer.toString(statusCode));
        if (error != null) {
            builder.a("arec", Integer.toString(error.zzb().a));
            String reason = ((tb1) startPoint).a(error.getMessage());
            if (reason != null) {
                builder.a("areec", reason);
            }
        }
        zo0 adapter = ((ap0) this.endPoint).b(response.u);
        if (adapter != null) {
            builder.a("ancn", adapter.a);
            zzbqe version = adapter.b;
            if (version != null) {
                builder.a("adapter_v", version.toString());
            }
            zzbqe sdkVersion = adapter.c;
            if (sdkVersion != null) {
                builder.a("adapter_sv", sdkVersion.toString());
            }
        }
        builder.e();
    }

    /**
     * Checks run in order and the first failure throws: all four fields set, key at least 16
     * bytes, tag at least 10, and tag at most the limit for the hash constant (20, 28, 32, 48 or
     * 64 for SHA1, SHA224, SHA256, SHA384, SHA512). Example: key 32, tag 33 with SHA256 fails at
     * the 32-byte limit.
     */
    public final ay1 build() throws GeneralSecurityException {
        Integer keySize = (Integer) startPoint;
        if (keySize == null) {
            throw new GeneralSecurityException("key size is not set");
        }
        if ((Integer) endPoint == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if ((yx1) this.tempPoint == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if ((zx1) midPoint == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        if (keySize.intValue() < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes",
                    (Integer) startPoint));
        }
        int tagSize = (Integer) endPoint;
        yx1 hashType = (yx1) this.tempPoint;
        if (tagSize < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes",
                    Integer.valueOf(tagSize)));
        }
        if (hashType == yx1.b) {
            if (tagSize > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == yx1.c) {
            if (tagSize > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == yx1.d) {
            if (tagSize > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        Integer.valueOf(tagSize)));
            }
        } else if (hashType == yx1.e) {
            if (tagSize > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        Integer.valueOf(tagSize)));
            }
        } else {
            // Any hash type other than the five constants checked above is rejected here.
            if (hashType != yx1.f) {
                throw new GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512");
            }
            if (tagSize > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        Integer.valueOf(tagSize)));
            }
        }
        // Arguments go in key size, tag size, variant, hash type order, which differs from the
        // field order.
        return new ay1((Integer) startPoint, (Integer) endPoint, (zx1) midPoint, (yx1) this.tempPoint);
    }

    // starts without key size, tag size and hash type, with the default variant
    public BezierSpline(i1_2 marker) {
        // Key size, tag size and hash type must be assigned before build(), which rejects each one
        // left null.
        startPoint = null;
        endPoint = null;
        tempPoint = null;
        midPoint = zx1.e;
    }

    public BezierSpline(tb1 errorMapper, ap0 adapterRegistry, qp0 eventFactory, ud1 eventSink) {
        startPoint = errorMapper;
        this.endPoint = adapterRegistry;
        this.tempPoint = eventFactory;
        this.midPoint = eventSink;
    }
}
