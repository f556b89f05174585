/*
 * Builds the editor's tool bar inside the time composite and wires each item to its behaviour.
 * Drop-down items (Sequences, Edit, Primers, Annotation) open a TimeMenu just below the item,
 * while push items run a sequence Action bound to the same composite. Hovering over an item writes
 * a hint to the composite's status line, and leaving the bar clears it. Other code enables or
 * disables the push items through the setters, and can trigger any item through the public methods
 * as if it had been clicked.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.sequence.FindMotifsAction;
import com.calvetro.time.menutoolbar.sequence.FindORFsAction;
import com.calvetro.time.menutoolbar.sequence.GeometryAction;
import com.calvetro.time.menutoolbar.sequence.OrientationAction;
import com.calvetro.time.menutoolbar.sequence.TranslateAction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MenuToolBar {
	private ToolBar toolBar;
	private ToolItem fileToolItem;
	private FileMenu2 fileMenu;
	private ToolItem editToolItem;
	private EditMenu editMenu;
	private ToolItem translateToolItem;
	private ToolItem geometryToolItem;
	private ToolItem orientationToolItem;
	private ToolItem findORFsToolItem;
	private ToolItem findMotifsToolItem;
	private Action translateAction;
	private Action geometryAction;
	private Action orientationAction;
	private Action findORFsAction;
	private Action findMotifsAction;
	/**
	 * One point larger than the system font; it is allocated on every platform but applied only on
	 * macOS, and is released by the dispose listener at the end of the constructor.
	 */
	private Font bigSysFontForMac;

	private ToolItem viewAnnotationItem;
	private ViewAnnotationsMenu viewMenu;
	private ToolItem findPrimersItem;
	private FindPrimersMenu primersMenu;

	public MenuToolBar(TimeEditor timeEditor) {
		final TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		// SWT.WRAP lets the items flow onto further rows when the composite is too narrow to fit
		// them on one row.
		toolBar = new ToolBar(callbackComposite, SWT.WRAP);
		Font sysFont = callbackComposite.getDisplay().getSystemFont();
		// Only the first FontData is used; for example, a system font of height 11 yields a
		// 12-point font with the same name and style.
		FontData sysFontData = sysFont.getFontData()[0];
		bigSysFontForMac = new Font(callbackComposite.getDisplay(), sysFontData.getName(), sysFontData.getHeight() + 1,
				sysFontData.getStyle());
		// "carbon" and "cocoa" are SWT's macOS platform names; on other platforms the bar keeps
		// its default font.
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) { //$NON-NLS-1$ //$NON-NLS-2$
			toolBar.setFont(bigSysFontForMac);
		}

		// File tool item //
		fileToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		fileToolItem.setText("Sequences "); //$NON-NLS-1$

		editToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		editToolItem.setText("Edit "); //$NON-NLS-1$

		new ToolItem(toolBar, SWT.SEPARATOR);
		fileToolItem.setToolTipText("Open and save sequence files"); //$NON-NLS-1$
		
		// Geometry tool item //

		geometryToolItem = new ToolItem(toolBar, SWT.PUSH);
		geometryToolItem.setText(" Geometry "); //$NON-NLS-1$
		// Geometry is the only push item that starts enabled; the others stay disabled until their
		// setters are called.
		geometryToolItem.setEnabled(true);
		
		new ToolItem(toolBar, SWT.SEPARATOR);

		// Orientation tool item //
		orientationToolItem = new ToolItem(toolBar, SWT.PUSH);
		orientationToolItem.setText("Orientation "); //$NON-NLS-1$
		orientationToolItem.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Translate tool item //
		translateToolItem = new ToolItem(toolBar, SWT.PUSH);
		translateToolItem.setText("Translate "); //$NON-NLS-1$
		translateToolItem.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Find ORFs tool item //
		findORFsToolItem = new ToolItem(toolBar, SWT.PUSH);
		findORFsToolItem.setText("Find ORFs "); //$NON-NLS-1$
		findORFsToolItem.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Find Motifs tool item //
		findMotifsToolItem = new ToolItem(toolBar, SWT.PUSH);
		findMotifsToolItem.setText("Find motifs "); //$NON-NLS-1$
		findMotifsToolItem.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Find Primers
		findPrimersItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		findPrimersItem.setText("Primers"); //$NON-NLS-1$

		// View Annotations
		viewAnnotationItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		viewAnnotationItem.setText("Annotation"); //$NON-NLS-1$

		// Each menu is built here, and TimeMenu's constructor creates and fills its items at once,
		// so each menu exists before its item is first clicked.
		fileMenu = new FileMenu2(timeEditor);
		fileToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The point is the item's bottom-left corner in tool bar coordinates, mapped to
				// display coordinates because the menu is placed on the screen. For example,
				// bounds x=40, y=0, height=24 give (40,24), which is then shifted by the tool
				// bar's position on screen.
				Point p = new Point(fileToolItem.getBounds().x, fileToolItem.getBounds().y + fileToolItem.getBounds().height);
				p = toolBar.getDisplay().map(toolBar, null, p);
				// showMenu runs a nested event loop until the menu closes, so this listener
				// returns only after the user dismisses the menu.
				fileMenu.showMenu(p, fileToolItem);
			}
		});

		editMenu = new EditMenu(timeEditor);
		editToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Point p = new Point(editToolItem.getBounds().x, fileToolItem.getBounds().y + fileToolItem.getBounds().height);
				p = toolBar.getDisplay().map(toolBar, null, p);
				editMenu.showMenu(p, editToolItem);
			}
		});

		// translation action //
		translateAction = new TranslateAction(callbackComposite);
		translateToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The click only calls run(); whether the item can be clicked is controlled by
				// setTranslateEnabled.
				translateAction.run();
			}
		});

		// geometry action //
		geometryAction = new GeometryAction(callbackComposite);
		geometryToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				geometryAction.run();
			}
		});
		
		// orientation action //
		orientationAction = new OrientationAction(callbackComposite);
		orientationToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				orientationAction.run();
			}
		});

		// find ORF action //
		findORFsAction = new FindORFsAction(callbackComposite);
		findORFsToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				findORFsAction.run();
			}
		});

		// find motif action //
		findMotifsAction = new FindMotifsAction(callbackComposite);
		findMotifsToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				findMotifsAction.run();
			}
		});

		viewMenu = new ViewAnnotationsMenu(timeEditor);
		viewAnnotationItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Point p = new Point(viewAnnotationItem.getBounds().x, viewAnnotationItem.getBounds().y + viewAnnotationItem.getBounds().height);
				p = toolBar.getDisplay().map(toolBar, null, p);
				viewMenu.showMenu(p, viewAnnotationItem);
			}
		});
		primersMenu = new FindPrimersMenu(timeEditor);
		findPrimersItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Point p = new Point(findPrimersItem.getBounds().x, findPrimersItem.getBounds().y + findPrimersItem.getBounds().height);
				p = toolBar.getDisplay().map(toolBar, null, p);
				primersMenu.showMenu(p, findPrimersItem);
			}
		});

		// getItem takes tool bar coordinates and returns null over empty space; in that case the
		// previous status message stays until the pointer leaves the bar.
		toolBar.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				ToolItem item = toolBar.getItem(new Point(e.x, e.y));
				if (item != null) {
					callbackComposite.setStatusMessage(getToolItemStatusLineMessage(item));
				}
			}
		});

		toolBar.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				callbackComposite.setStatusMessage(""); //$NON-NLS-1$
			}
		});

		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				// The font is tied to the tool bar's lifetime because SWT fonts hold native
				// resources that are not freed automatically.
				bigSysFontForMac.dispose();
			}
		});
	}

	/**
	 * Items are matched by identity; any item not listed, such as the Primers and Annotation
	 * drop-downs or a separator, gets an empty message. The tooltip value read first is not used.
	 */
	private String getToolItemStatusLineMessage(ToolItem item) {
		item.getToolTipText();
		if (item == fileToolItem) {
			return "Open and save sequence files"; //$NON-NLS-1$
		} else if (item == editToolItem) {
			return "Modify the sequence";
		} else if (item == translateToolItem) {
			return "Translate a nucleotide sequence"; //$NON-NLS-1$
		} else if (item == geometryToolItem) {
			return "Modify sequence geometry";
		} else if (item == orientationToolItem) {
			return "Change sequence orientation";
		} else if (item == findORFsToolItem) {
			return "Find open reading frames"; //$NON-NLS-1$
		} else if (item == findMotifsToolItem) {
			return "Find nucleotide or amino acid motifs"; //$NON-NLS-1$
		} else {
			return "";
		}
	}

	/**
	 * Key events are delivered only while the tool bar itself has focus.
	 */
	public void addKeyListener(KeyListener keyListener) {
		toolBar.addKeyListener(keyListener);
	}

	public void selectFile() {
		// The synthetic Selection runs the same listener as a click, so the Sequences menu opens
		// under its item. Because of showMenu's nested loop, this call returns only when the menu
		// closes.
		fileToolItem.notifyListeners(SWT.Selection, new Event());
	}

	public void selectEdit() {
		editToolItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Enabling controls both mouse clicks and the guarded trigger methods below.
	 */
	public void setTranslateEnabled(boolean enabled) {
		translateToolItem.setEnabled(enabled);
	}

	public void setGeometryEnabled(boolean enabled){
		geometryToolItem.setEnabled(enabled);
	}
	
	public void setOrientationEnabled(boolean enabled) {
		orientationToolItem.setEnabled(enabled);
	}

	public void setFindORFsEnabled(boolean enabled) {
		findORFsToolItem.setEnabled(enabled);
	}

	public void setFindMotifsEnabled(boolean enabled) {
		findMotifsToolItem.setEnabled(enabled);
	}

	/*************************************************************************
	 * expose FileMenu.
	 * 
	 * @return the FileMenu object.
	 * 
	 ************************************************************************/
	public FileMenu2 fileMenu() {
		return fileMenu;
	}

	/**
	 * Returns the single EditMenu created in the constructor.
	 */
	public EditMenu editMenu() {
		return editMenu;
	}

	public void translate() {
		// The isEnabled check keeps a keyboard or programmatic call from running an action whose
		// item is shown as disabled.
		if (translateToolItem.isEnabled()) {
			translateToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void orientation() {
		if (orientationToolItem.isEnabled()) {
			orientationToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void findORFs() {
		if (findORFsToolItem.isEnabled()) {
			findORFsToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void findMotifs() {
		if (findMotifsToolItem.isEnabled()) {
			findMotifsToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void geometry() {
		if (geometryToolItem.isEnabled()) {
			geometryToolItem.notifyListeners(SWT.Selection, new Event());
		}
	}
}
