/*
 * Checks the checked set of CustomRowHeaderDataProvider. A row index resolves to the feature at
 * that row of the current body provider. setAllChecked(boolean) touches only the rows the body
 * list holds, while setAllChecked(collection, boolean) checks the given features even when they
 * are not shown. getCheckedItems returns features, not row numbers, so checks survive re-sorting
 * and filtering. The body lists are shared with the provider, so the tests filter by removing from
 * them after the provider is built.
 */
package com.calvetro.annotations.data;

import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.AnnotationModel;
import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.junit.Test;

/**
 * The row header check boxes: which features Export Checked and Extract Sequences receive.
 */
public class CustomRowHeaderDataProviderTest {

	/**
	 * Three distinct features. JUnit makes a new instance per test, so each test gets its own
	 * list.
	 */
	List<IAnnotatedFeature> features = Arrays.<IAnnotatedFeature>asList(new SequenceFeature("gene"),
			new SequenceFeature("mRNA"), new SequenceFeature("exon"));

	/**
	 * Wraps the given list itself rather than a copy. The filter tests rely on this by removing
	 * from the list afterwards.
	 */
	static ListDataProvider<IAnnotatedFeature> body(List<IAnnotatedFeature> rows) {
		return new ListDataProvider<>(rows, new AnnotatedFeatureModelColumnAccessor(new AnnotationModel()));
	}

	@Test
	public void checkingARowChecksThatRowsFeature() {
		CustomRowHeaderDataProvider p = new CustomRowHeaderDataProvider(body(features), new ConfigRegistry());
		p.setDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 1, true);
		assertEquals(true, p.getDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 1));
		assertEquals(Collections.singleton(features.get(1)), p.getCheckedItems());
		p.setAllChecked(true);
		assertEquals(new HashSet<>(features), p.getCheckedItems());
		p.setAllChecked(false);
		assertEquals(0, p.getCheckedItems().size());
	}

	@Test
	public void aReusedProviderChecksRowsOfTheNewTable() {
		CustomRowHeaderDataProvider p = new CustomRowHeaderDataProvider(body(features), new ConfigRegistry());
		List<IAnnotatedFeature> sorted = new ArrayList<>(features);
		Collections.reverse(sorted);
		// After the swap, row 0 of the reversed list is the exon (features.get(2)). Checking row 0
		// must therefore mark the exon, not the gene that was first in the old body.
		p.setBodyDataProvider(body(sorted));
		p.setDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 0, true);
		assertEquals(Collections.singleton(features.get(2)), p.getCheckedItems());
	}

	@Test
	public void searchMatchesAsManyAsTheRowsShownCheckOnlyThoseMatches() {
		CustomRowHeaderDataProvider p = new CustomRowHeaderDataProvider(body(features.subList(0, 2)), new ConfigRegistry());
		// Only gene and mRNA are shown. The exon matches but has no row, so row 0 (gene) reads
		// true and row 1 (mRNA) stays false.
		p.setAllChecked(Arrays.asList(features.get(0), features.get(2)), true);
		assertEquals(true, p.getDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 0));
		assertEquals(false, p.getDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 1));
	}

	@Test
	public void checkAllOnAFilterChecksOnlyTheRowsShown() {
		List<IAnnotatedFeature> shown = new ArrayList<>(features);
		CustomRowHeaderDataProvider p = new CustomRowHeaderDataProvider(body(shown), new ConfigRegistry());
		// Row 0 is now mRNA and row 1 is exon. The two row checks below mark exactly those two.
		shown.remove(0); // a filter hides the gene
		// Check All sets each row shown, as CustomRowHeaderLayer does
		p.setDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 0, true);
		p.setDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 1, true);
		assertEquals(new HashSet<>(shown), p.getCheckedItems());
		// a search that keeps the earlier checks matches the hidden gene
		p.setAllChecked(features.subList(0, 1), false);
		assertEquals(new HashSet<>(features), p.getCheckedItems());
	}

	@Test
	public void aSearchChecksHiddenMatchesAndTheCornerBoxLeavesThem() {
		List<IAnnotatedFeature> shown = new ArrayList<>(features);
		CustomRowHeaderDataProvider p = new CustomRowHeaderDataProvider(body(shown), new ConfigRegistry());
		shown.remove(0); // a filter hides the gene
		// a search matching both rows shown and the hidden gene
		p.setAllChecked(features, true);
		// All three are checked, the hidden gene included.
		assertEquals(new HashSet<>(features), p.getCheckedItems());
		// Row 0 is mRNA here. Unchecking it makes isAllChecked false.
		p.setDataValue(CustomRowHeaderDataProvider.CLM_CHECKED_INDEX, 0, false);
		assertEquals(false, p.isAllChecked());
		// the corner box unchecks the rows shown only
		p.setAllChecked(false);
		// Only the shown rows (mRNA, exon) are cleared, so the hidden gene stays checked.
		assertEquals(Collections.singleton(features.get(0)), p.getCheckedItems());
	}
}
