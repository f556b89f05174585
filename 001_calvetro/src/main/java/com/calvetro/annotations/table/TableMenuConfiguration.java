/*
 * Builds NatTable popup menus for a feature table: column header, row header, corner and body
 * menus. BodyPopupMenuBuilder adds items that, when clicked, send table commands to check,
 * uncheck, mask or view the sequence of rows, or to copy cell content. Its methods return the
 * subtype so calls can be chained. The constructor builds the body menu once through the
 * overridable createBodyMenu, and configureUiBindings binds it to a right-click in the body
 * region. Subclasses change the menus by overriding the create methods.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.table.commands.CheckAllCommand;
import com.calvetro.annotations.table.commands.CheckRevertCommand;
import com.calvetro.annotations.table.commands.CheckSelectionCommand;
import com.calvetro.annotations.table.commands.MaskSelectedSequenceCommand;
import com.calvetro.annotations.table.commands.ViewSelectedSequenceCommand;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataToClipboardCommand;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.ui.NatEventData;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.AbstractHeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.MenuItemProviders;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuAction;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TableMenuConfiguration extends AbstractHeaderMenuConfiguration{

	/**
	 * IDs under which items are registered with the builder; withVisibleState refers to items by
	 * ID.
	 */
	public static final String SELECT_SEQUENCE_MENU_ITEM_ID = "selectSequenceMenuItem";
	public static final String CHECK_FEATURE_MENU_ITEM_ID = "checkFeatureMenuItem";
	public static final String UNCHECK_FEATURE_MENU_ITEM_ID = "uncheckFeatureMenuItem";
	public static final String COPY_CELL_CONTENT_MENU_ITEM_ID = "copyCellContentMenuItem";
	
	public static final String CHECK_ALL_FEATURE_MENU_ITEM_ID = "checkAllFeatureMenuItem";
	public static final String UNCHECK_ALL_FEATURE_MENU_ITEM_ID = "uncheckAllFeatureMenuItem";
	public static final String RevertChecked_FEATURE_MENU_ITEM_ID = "revertCheckedFeatureMenuItem";
	public static final String Mask_FEATURE_MENU_ITEM_ID = "maskFeatureMenuItem";
	
	/**
	 * Built once in the constructor and shared by the body right-click binding.
	 */
	protected Menu bodyMenu;			
	
	/**
	 * Each with method registers one IMenuItemProvider and casts the result back to this type. The
	 * cast holds because PopupMenuBuilder returns itself from withMenuItemProvider. Providers
	 * create the SWT MenuItem when the menu is built, and the command is sent only on selection.
	 */
	class BodyPopupMenuBuilder extends PopupMenuBuilder 
	{
		public BodyPopupMenuBuilder(NatTable parent) {
			super(parent);
		}
		
		public BodyPopupMenuBuilder withSelectSequence()
		{
			return (BodyPopupMenuBuilder) withMenuItemProvider(SELECT_SEQUENCE_MENU_ITEM_ID, selectSequenceMenuItemProvider());
		}

		public BodyPopupMenuBuilder withUnCheckFeature()
		{
			// CheckSelectionCommand(false) travels down the table's layer stack through doCommand.
			// Whichever layer handles it performs the uncheck.
			return (BodyPopupMenuBuilder) withMenuItemProvider(CHECK_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem adjustItem = new MenuItem(popupMenu, SWT.PUSH);
					adjustItem.setText("Uncheck Selected");
					adjustItem.setEnabled(true);
					adjustItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							natTable.doCommand(new CheckSelectionCommand(false));
						}
					});
				}
			});
		}
		

		
		public BodyPopupMenuBuilder withCopyCellCentent()
		{
			return (BodyPopupMenuBuilder) withMenuItemProvider(COPY_CELL_CONTENT_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("Copy Cell Content");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Tab separates cells and the platform line separator separates rows
							// in the copied text.
							natTable.doCommand(
									new CopyDataToClipboardCommand("\t", System.getProperty("line.separator"),natTable.getConfigRegistry()));
						}
					});
				}
			});
		}
		
		public BodyPopupMenuBuilder withCheckFeature()
		{
			// Same command as Uncheck Selected with the flag set to true.
			return (BodyPopupMenuBuilder) withMenuItemProvider(UNCHECK_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("Check Selected");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							natTable.doCommand(new CheckSelectionCommand(true));
						}
					});
				}
			});
		}
		
		
		public BodyPopupMenuBuilder withCheckAllFeature()
		{
			// Uses the same flag convention as CheckSelectionCommand: true checks and false
			// unchecks, as the next method shows.
			return (BodyPopupMenuBuilder) withMenuItemProvider(CHECK_ALL_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("Check All");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							natTable.doCommand(new CheckAllCommand(true));
						}
					});
				}
			});
		}
		
		public BodyPopupMenuBuilder withUnCheckAllFeature()
		{
			return (BodyPopupMenuBuilder) withMenuItemProvider(UNCHECK_ALL_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("UnCheck All");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							natTable.doCommand(new CheckAllCommand(false));
						}
					});
				}
			});
		}
		
		public BodyPopupMenuBuilder withRevertCheckedFeature()
		{
			return (BodyPopupMenuBuilder) withMenuItemProvider(RevertChecked_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("Revert Checked");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// CheckRevertCommand carries no arguments, so what it changes is
							// decided entirely by its handler.
							natTable.doCommand(new CheckRevertCommand());
						}
					});
				}
			});
		}

		public BodyPopupMenuBuilder withMaskFeatures()
		{
			return (BodyPopupMenuBuilder) withMenuItemProvider(Mask_FEATURE_MENU_ITEM_ID, new IMenuItemProvider() {
				
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
					menuItem.setText("Mask Features' Sequence");
					menuItem.setEnabled(true);
					menuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {							
							// getNatEventData returns the event data recorded when the menu
							// opened, so rowPosition is the row that was right-clicked.
							NatEventData natEventData = MenuItemProviders.getNatEventData(e);
							int rowPosition = natEventData.getRowPosition();
							
							natTable.doCommand(new MaskSelectedSequenceCommand(natTable, rowPosition));
						}
					});
				}
			});
		}
		
		@Override
		public BodyPopupMenuBuilder withSeparator() {
			return (BodyPopupMenuBuilder) super.withSeparator();
		}
		
		@Override
		public BodyPopupMenuBuilder withSeparator(String id) {
			return (BodyPopupMenuBuilder) super.withSeparator(id);
		}
		
		/**
		 * Provider for the View Sequence item, which passes on the right-clicked row position the
		 * same way withMaskFeatures does.
		 */
		private IMenuItemProvider selectSequenceMenuItemProvider() {
			return new IMenuItemProvider() {
				public void addMenuItem(final NatTable natTable, Menu popupMenu) {
					MenuItem adjustItem = new MenuItem(popupMenu, SWT.PUSH);
					adjustItem.setText("View Sequence In Editor");
					adjustItem.setEnabled(true);
					adjustItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							NatEventData natEventData = MenuItemProviders.getNatEventData(e);
							int rowPosition = natEventData.getRowPosition();
							
							natTable.doCommand(new ViewSelectedSequenceCommand(natTable, rowPosition));
						}
					});
				}
			};
		}
	};
	
	
	/**
	 * createBodyMenu is called before any subclass constructor body runs. An override therefore
	 * sees subclass fields unset and must defer reading them until an item is shown or clicked.
	 */
	public TableMenuConfiguration(NatTable natTable) {
		super(natTable);
		bodyMenu = createBodyMenu(natTable).build();
	}
	
	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// After the inherited bindings, mouse button 3 with no modifier keys in GridRegion.BODY
		// opens bodyMenu.
		super.configureUiBindings(uiBindingRegistry);
		uiBindingRegistry.registerMouseDownBinding(new MouseEventMatcher(SWT.NONE, GridRegion.BODY, 3), new PopupMenuAction(bodyMenu));
		
	}
	
	
	@Override
	protected PopupMenuBuilder createColumnHeaderMenu(NatTable natTable) {
		// Chained on the inherited builder, so items appear in the order written here.
		return super.createColumnHeaderMenu(natTable)
				.withHideColumnMenuItem()
				  .withShowAllColumnsMenuItem()
				  .withCreateColumnGroupsMenuItem()
				  .withUngroupColumnsMenuItem()
				
				  .withAutoResizeSelectedColumnsMenuItem()
				  .withColumnStyleEditor()
				  .withColumnRenameDialog()
				.withClearAllFilters()
				.withStateManagerMenuItemProvider()
				;
	}
	
	/**
	 * Builds a new BodyPopupMenuBuilder, giving the row header the body menu's feature commands
	 * plus auto-resizing of selected rows. withAutoResizeSelectedRowsMenuItem comes last because
	 * it returns a plain PopupMenuBuilder, which ends the chain of subtype calls.
	 */
	protected PopupMenuBuilder createRowHeaderMenu(NatTable natTable) {
		return new BodyPopupMenuBuilder(natTable)
		.withSelectSequence()
		.withMaskFeatures()
		
		.withSeparator()
		
		.withCheckFeature()
		.withUnCheckFeature()
		.withSeparator()
		.withCheckAllFeature()
		.withUnCheckAllFeature()
		.withRevertCheckedFeature()
		
		.withSeparator()
		.withAutoResizeSelectedRowsMenuItem();
	}
	
	@Override
	protected PopupMenuBuilder createCornerMenu(NatTable natTable) {
		// StaticFilterHeaderMenu calls this through super, so these two items precede the
		// deleted-feature and clear items it adds.
		return super.createCornerMenu(natTable)
				.withShowAllColumnsMenuItem()
				.withStateManagerMenuItemProvider();
	}
	
	/**
	 * Default body menu that the constructor builds into bodyMenu. StaticFilterHeaderMenu
	 * overrides it completely without calling super.
	 */
	protected PopupMenuBuilder createBodyMenu(NatTable natTable) {
		return new BodyPopupMenuBuilder(natTable)
			.withSelectSequence()
			.withMaskFeatures()

			.withSeparator()
			.withCheckFeature()
			.withUnCheckFeature()
			.withSeparator()
			.withCheckAllFeature()
			.withUnCheckAllFeature()
			.withRevertCheckedFeature()
			
			
		;
	}
	
}
