/*
 * Plain holder for one shortcut's settings: seven strings, three ints and a flag, each with a
 * getter and setter that store the value unchanged. clone builds a fresh instance field by field
 * rather than calling Object.clone, and turns every null string into an empty one, so copies never
 * hold null text even when the source does. Getters on the original still return null for strings
 * that were never set. The setters' catch blocks only wrap a plain assignment.
 */
package at.cyveto.izpack;

/**
 * Holds the settings for one shortcut. Ints default to 0 and inProgramGroup defaults to false.
 */
public class ElbaShortcutData implements Cloneable {

	private String name;
	private String comment;
	private String target;
	private String commandLine;
	private int linkType;
	/**
	 * Stays false until setInProgramGroup(true) is called, and clone copies it as is.
	 */
	private boolean inProgramGroup = false;
	private String subgroup;
	private String iconFile;
	private int iconIndex;
	private int showCommand;
	private String workingDirectory;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Ints and the flag are copied directly. Strings go through emptyIfNull, so a source whose
		// comment is null gives a clone whose comment is "" while name "App" stays "App".
		try {
			ElbaShortcutData clone = new ElbaShortcutData();
			clone.linkType = linkType;
			clone.iconIndex = iconIndex;
			clone.showCommand = showCommand;
			clone.inProgramGroup = inProgramGroup;
			clone.name = this.emptyIfNull(this.name);
			clone.comment = this.emptyIfNull(this.comment);
			clone.target = this.emptyIfNull(this.target);
			clone.commandLine = this.emptyIfNull(this.commandLine);
			clone.subgroup = this.emptyIfNull(this.subgroup);
			clone.iconFile = this.emptyIfNull(this.iconFile);
			clone.workingDirectory = this.emptyIfNull(this.workingDirectory);
			return clone;
		} catch (ElbaShortcutDataException e) {
			return null;
		}
	}

	/**
	 * Returns the same reference when non-null, otherwise the empty string.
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

	public String getCommandLine() {
		return commandLine;
	}

	public void setCommandLine(String commandLine) {
		try {
			this.commandLine = commandLine;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		try {
			this.linkType = linkType;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public boolean isInProgramGroup() {
		return inProgramGroup;
	}

	public void setInProgramGroup(boolean inProgramGroup) {
		try {
			this.inProgramGroup = inProgramGroup;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getSubgroup() {
		return subgroup;
	}

	public void setSubgroup(String subgroup) {
		try {
			this.subgroup = subgroup;
		} catch (ElbaShortcutDataException e) {
		}
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		try {
			this.iconFile = iconFile;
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

	public int getShowCommand() {
		return showCommand;
	}

	public void setShowCommand(int showCommand) {
		try {
			this.showCommand = showCommand;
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

}
