/*
 * Models a report run resource from the Stripe API, with Gson filling each field from the JSON key
 * named in its annotation. Lombok generates getters, plus equals and hashCode that ignore the
 * ApiResource superclass state.
 */
package reporting;

import com.google.gson.annotations.SerializedName;
import com.stripe.net.ApiResource;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import com.stripe.model.File;
import com.stripe.model.HasId;
import com.stripe.model.StripeObject;

@EqualsAndHashCode(callSuper = false)
@Getter
public class ReportRun extends ApiResource implements HasId {

  @SerializedName("created")
  Long created;

  @SerializedName("error")
  String error;

  @SerializedName("id")
  String id;

  @SerializedName("livemode")
  Boolean livemode;

  @SerializedName("object")
  String object;

  // Parameters are not kept, so this is always null.
  @EqualsAndHashCode.Include
  public ReportRunParameters getParameters() {
    // Because this method is included in equality, its null result is folded into equals and
    // hashCode and is the same on every instance.
    return null;
  }

  @SerializedName("report_type")
  String reportType;

  @SerializedName("result")
  File result;

  @SerializedName("status")
  String status;

  @SerializedName("succeeded_at")
  Long succeededAt;

  public static class ReportRunParameters extends StripeObject {
  }

}
