package model;

/**
 * One command the current device takes, as GetCommandItems gives it: its name, the command type
 * SendCommandByAPP sends, and the form config api.FormBuilder builds its fields from.
 */
public class CommandItem {
	private final String name;
	private final String type;
	private final String config;

	/**
	 * Values are stored as given with no check, and none can change once the item is built.
	 */
	public CommandItem(String name, String type, String config) {
		this.name = name;
		this.type = type;
		this.config = config;
	}

	public String getName() { return name; }
	public String getType() { return type; }
	/** Fields separated by "|", each field's attributes by "-" (see FormBuilder). */
	public String getConfig() { return config; }
}
