/*
 * Builds a TreeBodyLayerStack from four features given out of order, then checks that its body
 * rows list each parent ahead of its children. Siblings are expected to keep their input order.
 */
package com.calvetro.annotations.table;

import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.AnnotationModel;

import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.junit.Test;

/**
 * The features tree: each feature goes under the feature its "Parent" attribute names by "ID".
 */
public class TreeBodyLayerStackTest {

	/**
	 * A null id or parent leaves that attribute unset, so a feature can be a root with no Parent
	 * or an unnamed leaf with no ID.
	 */
	static SequenceFeature feature(String type, String id, String parent) {
		SequenceFeature f = new SequenceFeature(type);
		if (id != null)
			f.setAttribute("ID", id);
		if (parent != null)
			f.setAttribute("Parent", parent);
		return f;
	}

	/** Children listed before their parents, and children without an ID, still find their place. */
	@Test
	public void childrenGoUnderTheirParentWhateverTheOrder() {
		// Both exons name m1 as parent and have no ID of their own; in the input, exon1 comes
		// before m1 and m1 comes before g1.
		SequenceFeature exon1 = feature("exon", null, "m1"), mRNA = feature("mRNA", "m1", "g1"),
				gene = feature("gene", "g1", null), exon2 = feature("exon", null, "m1");
		List<IAnnotatedFeature> features = Arrays.asList(exon1, mRNA, gene, exon2);
		TreeBodyLayerStack stack = new TreeBodyLayerStack(features,
				new AnnotatedFeatureModelColumnAccessor(new AnnotationModel()), new ConfigRegistry());
		IDataProvider rows = stack.getBodyDataProvider();
		assertEquals(4, rows.getRowCount());
		@SuppressWarnings("unchecked")
		ListDataProvider<IAnnotatedFeature> list = (ListDataProvider<IAnnotatedFeature>) rows;
		assertEquals(gene, list.getRowObject(0));
		assertEquals(mRNA, list.getRowObject(1));
		assertEquals(exon1, list.getRowObject(2));
		assertEquals(exon2, list.getRowObject(3));
	}
}
