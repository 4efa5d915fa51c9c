/*
 * Named, revisioned profile for a network that holds a control point graph, seeded from a built-in
 * default curve. The constructor sets revision 1 and calls rebuildGraph, which replaces the graph
 * only when it is missing or has fewer than two points. Its title is the owning network's name and
 * its icon is a placeholder drawable.
 */
package app.model;

import veldenia.ambi.R;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.util.UiUtils;

public final class CircadianProfile implements Displayable
{
	/**
	 * Read as 12 pairs in order, the first value of each pair as x and the second as y.
	 */
	public static final float[] GRAPH_POINTS =
			{ 0, 2700, 7, 2700, 8, 3350, 8.5f, 4000, 9, 5200,
			  10.5f, 6000, 13, 6000, 14, 5200, 15, 4200, 16, 3400, 18, 2700, 24, 2700 };

	public int id, rev;
	public String name;
	public ControlPointGraph graph;
	public Network2 owner;

	public CircadianProfile(Network2 owner)
	{
		this.owner = owner;
		rev = 1;
		rebuildGraph();
	}

	@Override
	public final int getKind() {
		return 0;
	}

	@Override
	public final String getNote() {
		return null;
	}

	public final void rebuildGraph()
	{
		if (graph == null || graph.size() < 2)
		{
			graph = new ControlPointGraph();
			// Steps by two over all 24 entries, so each point takes one x and the y that follows
			// it.
			for (int i = 0; i < 24; i += 2)
			{
				float ahead = GRAPH_POINTS[i]; float K = GRAPH_POINTS[i + 1];
				graph.addPoint(new ControlPoint(ahead, K));
			}
		}
	}

	@Override
	public final String name() {
		return name;
	}

	@Override
	public final String getTitle() {
		return owner.name;
	}

	@Override
	public final String toString() {
		return "CircadianProfile(id=" + id + ", rev=" + rev + ", name=" + name + ", graph=" + graph;
	}

	@Override
	public final Bitmap getIcon() {
		byte[] data = UiUtils.data;
		return BitmapFactory.decodeResource(owner.domain.casa.getResources(), R.drawable.galerie_image_placeholder);
	}
}
