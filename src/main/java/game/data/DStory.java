package game.data;

import org.json.JSONObject;

public class DStory {
	public int Id;
	public String Name;
	public DEvent[] Events;

	public DStory(JSONObject json) {
		Id = json.optInt("Id");
		Name = json.optString("Name");
		// A missing Events array gives an empty array.
		Events = DEvent.list(json.optJSONArray("Events"));
	}
}
