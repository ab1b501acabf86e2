package at.cyveto.izpack;

/**
 * Holds the settings for one shortcut. Ints default to 0 and forAllUsers defaults to false.
 */
public class ElbaShortcutData implements Cloneable {

	private String name;
	private String comment;
	private String target;
	private String iconPath;
	private int windowStyle;
	private boolean forAllUsers = false;
	private String arguments;
	private String workingDirectory;
	private int iconIndex;
	private int hotkey;
	private String folderName;

	/**
	 * Builds a new instance instead of calling super.clone. Primitives are copied directly, and
	 * each null string becomes "" in the copy only. A clone's string getters therefore never
	 * return null, while the original keeps its nulls.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			ElbaShortcutData clone = new ElbaShortcutData();
			clone.windowStyle = windowStyle;
			clone.iconIndex = iconIndex;
			clone.hotkey = hotkey;
			clone.forAllUsers = forAllUsers;
			// Strings are immutable, so the copy and the original can share the same references.
			clone.name = this.emptyIfNull(this.name);
			clone.comment = this.emptyIfNull(this.comment);
			clone.target = this.emptyIfNull(this.target);
			clone.iconPath = this.emptyIfNull(this.iconPath);
			clone.arguments = this.emptyIfNull(this.arguments);
			clone.workingDirectory = this.emptyIfNull(this.workingDirectory);
			clone.folderName = this.emptyIfNull(this.folderName);
			return clone;
		} catch (ElbaShortcutDataException e) {
			return null;
		}
	}

	/**
	 * A null becomes "". Any other value, including "", is returned unchanged.
	 */
	private String emptyIfNull(String string) {
		try {
			return string == null ? "" : string;
		} catch (ElbaShortcutDataException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		try {
			this.name = name;
		} catch (ElbaShortcutDataException e) {
		}

	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		try {
			this.comment = comment;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		try {
			this.target = target;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		try {
			this.iconPath = iconPath;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public int getWindowStyle() {
		return windowStyle;
	}

	public void setWindowStyle(int windowStyle) {
		try {
			this.windowStyle = windowStyle;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public boolean isForAllUsers() {
		return forAllUsers;
	}

	public void setForAllUsers(boolean forAllUsers) {
		try {
			this.forAllUsers = forAllUsers;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		try {
			this.arguments = arguments;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		try {
			this.workingDirectory = workingDirectory;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		try {
			this.iconIndex = iconIndex;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public int getHotkey() {
		return hotkey;
	}

	public void setHotkey(int hotkey) {
		try {
			this.hotkey = hotkey;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		try {
			this.folderName = folderName;
		} catch (ElbaShortcutDataException e) {
		}
	}

}
