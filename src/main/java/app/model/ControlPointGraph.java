/*
 * Holds a graph of control points and its line style, with JSON import and export and copying into
 * another graph. The point list is the shared state: every read and write of it takes the list's
 * own lock. Methods that walk the list first take a snapshot with copyPoints, so the lock is not
 * held while they work. toJson writes the style as its ordinal and fromJson reads it back by index
 * into GraphType.all, so the two agree only while the enum keeps its order.
 */
package app.model;

import android.graphics.PointF;

import app.log.DeviceLog;

import veldenia.ambi.model.ControlPoint;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControlPointGraph {
    public GraphType type = GraphType.GraphTypePolyline;
    public final ArrayList<ControlPoint> points = new ArrayList<>();

    /**
     * A null object gives null. A type index that is negative or past the end falls back to
     * polyline, and so does a missing type, since optInt gives 0. A non-object entry in points, or
     * one lacking x or y, gets 0 for that coordinate, so the point count matches the array length.
     */
    public static ControlPointGraph fromJson(JSONObject o) {
        if (o == null) {
            return null;
        }
        ControlPointGraph g = new ControlPointGraph();
        int typeIndex = o.optInt("type");
        GraphType gt = GraphType.GraphTypePolyline;
        if (typeIndex >= 0) {
            GraphType[] graphTypeArr = GraphType.all;
            if (typeIndex < graphTypeArr.length) {
                gt = graphTypeArr[typeIndex];
            }
        }
        g.type = gt;
        JSONArray pa = o.optJSONArray("points");
        if (pa != null) {
            int n = pa.length();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    JSONObject po = pa.optJSONObject(i);
                    g.addPoint(new ControlPoint(po != null ? (float) po.optDouble("x", 0.0d) : 0.0f, po != null ? (float) po.optDouble("y", 0.0d) : 0.0f));
                }
            }
        }
        return g;
    }

    /**
     * Null points are dropped silently.
     */
    public final void addPoint(ControlPoint point) {
        if (point != null) {
            synchronized (this.points) {
                this.points.add(point);
            }
        }
    }

    /**
     * The target's list is cleared under its own lock and then refilled from a snapshot of this
     * list, so the two locks are never held together. The target gets new ControlPoint objects,
     * not shared ones.
     */
    public final void copyTo(ControlPointGraph graph) {
        if (graph != null) {
            graph.type = this.type;
            synchronized (graph.points) {
                graph.points.clear();
            }
            Iterator<ControlPoint> pointIterator = copyPoints().iterator();
            while (pointIterator.hasNext()) {
                PointF point = pointIterator.next();
                graph.addPoint(new ControlPoint(point.x, point.y));
            }
        }
    }

    /** The same as copyTo: fills graph with copies of this graph's type and points. */
    public final void copy(ControlPointGraph graph) { copyTo(graph); }

    public final int size() {
        int size;
        synchronized (this.points) {
            size = this.points.size();
        }
        return size;
    }

    /**
     * A point whose values cannot be written is logged and still exported as an incomplete object,
     * which keeps the array's length equal to the point count.
     */
    public final JSONObject toJson() {
        JSONObject graphJson = new JSONObject();
        JSONArray points = new JSONArray();
        Iterator<ControlPoint> pointIterator = copyPoints().iterator();
        while (pointIterator.hasNext()) {
            ControlPoint point = pointIterator.next();
            JSONObject pointJson = new JSONObject();
            try {
                pointJson.put("x", point.x);
                pointJson.put("y", point.y);
            } catch (JSONException e) {
                DeviceLog.error(point + " export:" + e, e);
            }
            points.put(pointJson);
        }
        try {
            graphJson.put("type", this.type.ordinal());
            graphJson.put("points", points);
        } catch (JSONException e) {
            DeviceLog.error(this + " export: " + e, e);
        }
        return graphJson;
    }

    @Override
    public final boolean equals(Object o) {
        ControlPointGraph graph;
        if (this == o) {
            return true;
        }
        if (o == null || ControlPointGraph.class != o.getClass()) {
            return false;
        }
        graph = (ControlPointGraph) o;
        if (this.type != graph.type) {
            return false;
        }
        if (this.points == graph.points) {
            return true;
        }
        // The other list is snapshotted before this list is locked, so only one lock is held at a
        // time.
        ArrayList<ControlPoint> otherPoints = graph.copyPoints();
        synchronized (this.points) {
            return this.points.equals(otherPoints);
        }
    }

    public final int indexOf(ControlPoint controlPoint) {
        int indexOf;
        synchronized (this.points) {
            indexOf = this.points.indexOf(controlPoint);
        }
        return indexOf;
    }

    public final ControlPoint last() {
        ControlPoint controlPoint;
        synchronized (this.points) {
            controlPoint = this.points.isEmpty() ? null : this.points.get(this.points.size() - 1);
        }
        return controlPoint;
    }

    /**
     * An index outside 0..size-1 gives null instead of throwing.
     */
    public final ControlPoint pointAt(int i) {
        synchronized (this.points) {
            if (i < 0 || i >= this.points.size()) {
                return null;
            }
            return this.points.get(i);
        }
    }

    public final ArrayList<ControlPoint> copyPoints() {
        ArrayList<ControlPoint> arrayList;
        synchronized (this.points) {
            arrayList = new ArrayList<>(this.points);
        }
        return arrayList;
    }

    /**
     * Only x is multiplied, in place on the shared points, and y stays as it is: scale(2) turns
     * (1, 3) into (2, 3).
     */
    public final void scale(float f) {
        synchronized (this.points) {
            Iterator<ControlPoint> pointIterator = this.points.iterator();
            while (pointIterator.hasNext()) {
                pointIterator.next().x *= f;
            }
        }
    }

    @Override
    public final String toString() {
        return "Graph(type=" + this.type + ", count=" + size() + "): ";
    }
}
