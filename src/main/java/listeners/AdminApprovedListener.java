/*
 * Callbacks for an admin decision: one for approval, one for refusal.
 */
package listeners;

public interface AdminApprovedListener {
    void onAdminApproved();

    void onAdminDeclined();
}
