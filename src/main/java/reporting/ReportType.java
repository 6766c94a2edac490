/*
 * Models a report type resource from the Stripe API, each field filled by Gson from the JSON key
 * in its annotation; Lombok adds getters and an equality that skips superclass state.
 */
package reporting;

import com.google.gson.annotations.SerializedName;
import com.stripe.net.ApiResource;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import com.stripe.model.HasId;

@EqualsAndHashCode(callSuper = false)
@Getter
public class ReportType extends ApiResource implements HasId {

  /**
   * Boxed types leave a field null when the JSON omits its key.
   */
  @SerializedName("data_available_end")
  Long dataAvailableEnd;

  @SerializedName("data_available_start")
  Long dataAvailableStart;

  @SerializedName("default_columns")
  List<String> defaultColumns;

  @SerializedName("id")
  String id;

  @SerializedName("livemode")
  Boolean livemode;

  @SerializedName("name")
  String name;

  @SerializedName("object")
  String object;

  @SerializedName("updated")
  Long updated;

  @SerializedName("version")
  Long version;

}
