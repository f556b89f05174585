/*
 * Adds static filtering to the feature table's popup menus: matchers over IAnnotatedFeature rows
 * are registered with or removed from a shared DefaultGlazedListsStaticFilterStrategy, and boolean
 * flags record which of them are active. The corner menu toggles hiding of deleted features and
 * clears filters. The body menu toggles showing only checked rows. Public methods let callers
 * filter by sequence name or by an explicit feature set. The flags decide which toggle item is
 * visible and which matchers applyFilters re-registers, so each menu action must keep its flag in
 * step with the strategy; hiding deleted features is on from construction.
 */
package com.calvetro.annotations.table;

import ca.odell.glazedlists.matchers.Matcher;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.data.CustomRowHeaderDataProvider;
import com.calvetro.annotations.table.commands.AdjustSelectedSequenceFeatureCommand;

import java.util.HashSet;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsStaticFilterStrategy;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemState;
import org.eclipse.nebula.widgets.nattable.ui.menu.MenuItemProviders;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class StaticFilterHeaderMenu extends TableMenuConfiguration{

	/**
	 * When true, both checked-filter toggles and the lock-only body items are visible. The flag is
	 * read each time a visible state is asked, so a change needs no menu rebuild.
	 */
	boolean lockMode = false;
	
	// The IDs of the different menu items
	private static final String SHOWDELETE_MENUITEM = "showDeleted";
	private static final String HIDEDELETE_MENUITEM = "hideDeleted";

	private static final String SHOW_ONLY_CHECKED_MENUITEM = "showOnlyChecked";
	private static final String SHOW_ALL_CHECKED_MENUITEM = "showAll";
	/**
	 * Mirrors whether showOnlyCheckedMatcher is registered. The body menu toggles set it, Clear
	 * Static Filters resets it, and applyFilters and the toggles' visible states read it.
	 */
	private boolean filterByCheckedActive = false;
	
	DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy;
	/**
	 * Mirrors whether notDeletedMatcher is registered. The Show and Hide Deleted items test it
	 * with opposite results, so exactly one of the two is visible at a time.
	 */
	private boolean hideDeletedMatcherActive = false;
	
	CustomRowHeaderDataProvider rowHeaderDataProvider;
	
	/**
	 * super(natTable) already calls the overridden createBodyMenu before this body assigns
	 * filterStrategy or rowHeaderDataProvider. The menu providers therefore read these fields only
	 * when an item is shown or clicked.
	 */
	public StaticFilterHeaderMenu(NatTable natTable, DefaultGlazedListsStaticFilterStrategy<IAnnotatedFeature> filterStrategy, CustomRowHeaderDataProvider rowHeaderDataProvider) {
		super(natTable);
		this.filterStrategy = filterStrategy;
		
		// notDeletedMatcher is a field initializer, which runs after super() and before this body,
		// so it is non-null here.
		this.filterStrategy.addStaticFilter(notDeletedMatcher);
		hideDeletedMatcherActive = true;
		
		this.rowHeaderDataProvider = rowHeaderDataProvider;
	}
	
	/**
	 * Hides deleted features, i.e. those whose start lies after their end.
	 */
	private Matcher<IAnnotatedFeature> notDeletedMatcher = new Matcher<IAnnotatedFeature>() {
		// Start and End are unboxed from Integer, so a null attribute throws NullPointerException.
		// Equal values pass; for example, Start 120 with End 80 is rejected.
		public boolean matches(IAnnotatedFeature feature) {
			
			int start = (Integer) feature.getAttribute("Start");
			int end = (Integer) feature.getAttribute("End");
			if(start>end)
				return false;
			
			return true;
		}
	};
	
	/**
	 * Name the sequence-name matcher compares against. While it is null, every row whose SeqName
	 * can be read passes.
	 */
	String seqNameFilter = null;
	private Matcher<IAnnotatedFeature> seqNameMatcher = new Matcher<IAnnotatedFeature>() {
		public boolean matches(IAnnotatedFeature feature) {
			try {
				// SeqName is read before the null-filter check, so a row without it throws into
				// the catch and is rejected, even when no name filter is set.
				String seqName = feature.getAttribute("SeqName").toString();
				if(seqNameFilter==null)
					return true;
				// The comparison is exact and case-sensitive, so a filter of "seqA" rejects a row
				// named "SeqA".
				if(!seqNameFilter.equals(seqName))
					return false;
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
	};

	/**
	 * Keeps only rows the row header data provider reports as checked, asking it per row each time
	 * the filter runs.
	 */
	private Matcher<IAnnotatedFeature> showOnlyCheckedMatcher = new Matcher<IAnnotatedFeature>() {
		public boolean matches(IAnnotatedFeature feature) {
			return rowHeaderDataProvider.isChecked(feature);
		}
	};
	
	@Override
	protected PopupMenuBuilder createCornerMenu(NatTable natTable) {
		return super.createCornerMenu(natTable)
				.withMenuItemProvider(SHOWDELETE_MENUITEM, new IMenuItemProvider() {
					public void addMenuItem(NatTable onlyShowFilterNatTable, Menu popupMenu) {
						MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);
						clearItem.setText("Show Deleted Features");
						clearItem.setEnabled(true);
						clearItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// Unregistering and clearing the flag together keeps applyFilters
								// from re-adding the matcher and swaps the visible item to Hide
								// Deleted.
								filterStrategy.removeStaticFilter(notDeletedMatcher);
								hideDeletedMatcherActive = false;
							}
						});
					}
				})
				.withVisibleState(SHOWDELETE_MENUITEM, new IMenuItemState() {

					public boolean isActive(NatEventData natEventData) {
						return hideDeletedMatcherActive;
					}
				})
				
				.withMenuItemProvider(HIDEDELETE_MENUITEM, new IMenuItemProvider() {
					public void addMenuItem(NatTable onlyShowFilterNatTable, Menu popupMenu) {
						MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);
						clearItem.setText("Hide Deleted Feature");
						clearItem.setEnabled(true);
						clearItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								filterStrategy.addStaticFilter(notDeletedMatcher);
								hideDeletedMatcherActive = true;
							}
						});
					}
				})
				.withVisibleState(HIDEDELETE_MENUITEM, new IMenuItemState() {

					public boolean isActive(NatEventData natEventData) {
						return !hideDeletedMatcherActive; 
					}
				})
				
				.withMenuItemProvider(new IMenuItemProvider() {
					public void addMenuItem(NatTable onlyShowFilterNatTable, Menu popupMenu) {
						MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);
						clearItem.setText("Clear Static Filters");
						clearItem.setEnabled(true);
						clearItem.addSelectionListener(new SelectionAdapter() {
							
							public void widgetSelected(SelectionEvent e) {
								// Both flags are reset so that Hide Deleted reappears and
								// applyFilters re-adds nothing. seqNameFilter and the contents of
								// showOnlyFeatureSet are left unchanged.
								filterStrategy.clearStaticFilter();
								hideDeletedMatcherActive = false;
								filterByCheckedActive = false;
							}
						});
					}
				});
	}

	/**
	 * Re-registers each flagged matcher. Removing it first keeps it from being added twice, and
	 * adding it again has the strategy apply it to the current rows, for example after check
	 * states change. Sequence-name and feature-set matchers are not touched here.
	 */
	public void applyFilters() {
		if(hideDeletedMatcherActive)
		{	
			filterStrategy.removeStaticFilter(notDeletedMatcher);
			filterStrategy.addStaticFilter(notDeletedMatcher);
		}
		
		if(filterByCheckedActive)
		{	filterStrategy.removeStaticFilter(showOnlyCheckedMatcher);
			filterStrategy.addStaticFilter(showOnlyCheckedMatcher);
		}
	}

	/**
	 * Null with no filter set, or the same name again, returns early. Otherwise the matcher is
	 * removed before the field changes and then added again, for example when switching from
	 * "seqA" to "seqB". Passing null while a name is set leaves the matcher registered but
	 * accepting any row with a readable SeqName.
	 */
	public void addSeqNameFilter(String seqName) {
		if(seqName==null && seqNameFilter==null)
			return;
		
		if(seqName!=null && seqName.equals(seqNameFilter))
			return;
		
		filterStrategy.removeStaticFilter(seqNameMatcher);
		seqNameFilter = seqName;
		filterStrategy.addStaticFilter(seqNameMatcher);
	}
	
	/**
	 * Unregisters the matcher and forgets the name, so a later addSeqNameFilter(null) returns
	 * early.
	 */
	public void removeSeqNameFilter()
	{
		filterStrategy.removeStaticFilter(seqNameMatcher);
		seqNameFilter = null;
	}
	
	
	
	@Override
	protected PopupMenuBuilder createBodyMenu(NatTable natTable) {
		// The casts are needed because the inherited withMenuItemProvider and withVisibleState
		// return PopupMenuBuilder, while the following calls exist only on BodyPopupMenuBuilder.
		// This replaces the parent body menu with the same feature items plus the checked-filter
		// toggles and the lock-only Adjust item.
		return ((BodyPopupMenuBuilder) ((BodyPopupMenuBuilder) new BodyPopupMenuBuilder(natTable)
		.withMenuItemProvider("ADJUSTCORRITEM", new IMenuItemProvider() {
				
			public void addMenuItem(final NatTable natTable, Menu popupMenu) {
				MenuItem adjustItem = new MenuItem(popupMenu, SWT.PUSH);
				adjustItem.setText("Adjust Selected in Editor");
				adjustItem.setEnabled(true);
				adjustItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						NatEventData natEventData = MenuItemProviders.getNatEventData(e);
						// Row position of the right-click that opened the menu, read from the
						// NatEventData stored with it.
						int rowPosition = natEventData.getRowPosition();
						
						natTable.doCommand(new AdjustSelectedSequenceFeatureCommand(natTable, rowPosition));
					}
				});
			}
	
		}))
		.withSeparator("S0")

		.withSelectSequence()
		.withMaskFeatures()

		.withSeparator()
		
		.withCopyCellCentent()
		// generic separator
		.withSeparator("S1")

		.withMenuItemProvider(SHOW_ONLY_CHECKED_MENUITEM, new IMenuItemProvider() {
			public void addMenuItem(NatTable onlyShowFilterNatTable, Menu popupMenu) {
				MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);
				clearItem.setText("Show only checked Items");
				clearItem.setEnabled(true);
				clearItem.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						filterStrategy.addStaticFilter(showOnlyCheckedMatcher);
						filterByCheckedActive = true;
					}
				});
			}
		})
		.withVisibleState(SHOW_ONLY_CHECKED_MENUITEM, new IMenuItemState(){

			// In lock mode both checked toggles stay visible. Otherwise only the one that would
			// change the current state shows; for example, with the filter active only the Show
			// all item appears.
			public boolean isActive(NatEventData natEventData) {
				if(!lockMode)
				{
					if(filterByCheckedActive)
						return false;
				}
				
				return true;
			}
		})
		
		.withMenuItemProvider(SHOW_ALL_CHECKED_MENUITEM, new IMenuItemProvider() {
			public void addMenuItem(NatTable onlyShowFilterNatTable, Menu popupMenu) {
				MenuItem clearItem = new MenuItem(popupMenu, SWT.PUSH);
				clearItem.setText("Show all items checked/unchecked");
				clearItem.setEnabled(true);
				clearItem.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						filterStrategy.removeStaticFilter(showOnlyCheckedMatcher);
						filterByCheckedActive = false;
					}
				});
			}
		})
		.withVisibleState(SHOW_ALL_CHECKED_MENUITEM, new IMenuItemState(){

			public boolean isActive(NatEventData natEventData) {
				if(!lockMode)
				{
					if(!filterByCheckedActive)
						return false;
				}
				
				return true;
			}
			
		})

		.withSeparator("S2"))
		
		.withCheckFeature()
		.withUnCheckFeature()
		.withSeparator("S3")
		.withCheckAllFeature()
		.withUnCheckAllFeature()
		.withRevertCheckedFeature()
		
		
		.withVisibleState("S0", new IMenuItemState(){

			// The S0 separator and the Adjust item are shown only in lock mode.
			public boolean isActive(NatEventData natEventData) {
				return lockMode;
			}		
		})
		.withVisibleState("ADJUSTCORRITEM", new IMenuItemState(){

			public boolean isActive(NatEventData natEventData) {
				return lockMode;
			}
			
		})
		
	
		;
	}

	/**
	 * Features kept while showOnlyActiveSet is registered. Membership uses HashSet lookup, so
	 * IAnnotatedFeature's equals and hashCode decide which rows match.
	 */
	HashSet<IAnnotatedFeature> showOnlyFeatureSet = new HashSet<IAnnotatedFeature>();
	private Matcher<IAnnotatedFeature> showOnlyActiveSet = new Matcher<IAnnotatedFeature>() {
		public boolean matches(IAnnotatedFeature feature) {
			return showOnlyFeatureSet.contains(feature);
		}
	};
	
	/**
	 * Adds to the existing set instead of replacing it, so two calls show the union until
	 * removeShowOnlyFeatureSet. The set is filled before the matcher is registered.
	 */
	public void showOnlyFeatureSet(HashSet<IAnnotatedFeature> featureSet) {
		showOnlyFeatureSet.addAll(featureSet);
		filterStrategy.addStaticFilter(showOnlyActiveSet);
	}

	/**
	 * Empties the shared set and unregisters its matcher, undoing all earlier showOnlyFeatureSet
	 * calls at once.
	 */
	public void removeShowOnlyFeatureSet() {
		showOnlyFeatureSet.clear();
		filterStrategy.removeStaticFilter(showOnlyActiveSet);
	}

	/**
	 * Only stores the flag; the visible-state callbacks in the body menu read it when they are
	 * next asked.
	 */
	public void setLockMode(boolean lockMode) {
		this.lockMode = lockMode;
	}
	
}
