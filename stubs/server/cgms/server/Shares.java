// Stands in for the app's backend (stubs/server): shares, where an account (the owner) lets another
// (the follower) see its data.
package cgms.server;

import cgms.server.Backend.Account;
import cgms.server.Backend.Done;
import cgms.server.Backend.Failure;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Shares {
    private static final class Share {
        final String id = UUID.randomUUID().toString();
        final String ownerId;
        final String followerId;
        /** The owner's name for the follower. */
        String authorizedUserAlias;
        /** The follower's name for the owner. */
        String userAlias;
        boolean hide;

        Share(String ownerId, String followerId) {
            this.ownerId = ownerId;
            this.followerId = followerId;
        }
    }

    private final Backend backend;
    private final List<Share> shares = new ArrayList<>();

    Shares(Backend backend) {
        this.backend = backend;
        backend.api("POST", "/authorize-to", call -> {
            Map<String, Object> body = call.object();
            String username = Json.stringOf(body.containsKey("emailAddress") ? body.get("emailAddress") : body.get("phoneNumber"));
            Account follower = username == null ? null : backend.byUsername(username.trim());
            if (follower == null) throw new Failure(Backend.NO_ACCOUNT, "No user has this phone number or email address");
            if (follower == call.user) throw new Failure(Backend.REFUSED, "You cannot share with yourself");
            for (Share s : shares) {
                if (s.ownerId.equals(call.user.id) && s.followerId.equals(follower.id)) {
                    throw new Failure(Backend.REFUSED, "You already share with this user");
                }
            }
            Share share = new Share(call.user.id, follower.id);
            share.authorizedUserAlias = Json.stringOf(body.get("authorizedUserAlias"));
            shares.add(share);
            return new Done("Shared");
        });
        backend.api("POST", "/cancel-authorization", call -> {
            Share share = find(call, true, true);
            shares.remove(share);
            return new Done("The share has been cancelled");
        });
        backend.api("POST", "/follower-alias", call -> {
            Share share = find(call, true, false);
            share.authorizedUserAlias = Json.stringOf(call.object().get("authorizedUserAlias"));
            return new Done("The alias has been saved");
        });
        backend.api("POST", "/follow-alias", call -> {
            Share share = find(call, false, true);
            share.userAlias = Json.stringOf(call.object().get("userAlias"));
            return new Done("The alias has been saved");
        });
        backend.api("POST", "/follow-hide", call -> {
            Share share = find(call, false, true);
            share.hide = Json.isTrue(call.object().get("hide"));
            return toJson(share);
        });
        // The users I share with (the app's SHARE_FOLLOWS_LIST), and the users who share with me.
        backend.api("GET", "/followers", call -> list(call.user.id, true));
        backend.api("GET", "/follows", call -> list(call.user.id, false));
    }

    /** The share named by the body's "id", in which the caller is the owner and/or the follower. */
    private Share find(Call call, boolean asOwner, boolean asFollower) {
        String id = Json.stringOf(call.object().get("id"));
        for (Share s : shares) {
            if (s.id.equals(id) && ((asOwner && s.ownerId.equals(call.user.id)) || (asFollower && s.followerId.equals(call.user.id)))) {
                return s;
            }
        }
        throw new Failure(Backend.NOT_FOUND, "No such share");
    }

    String add(String ownerId, String followerId) {
        Share share = new Share(ownerId, followerId);
        shares.add(share);
        return share.id;
    }

    /**
     * The account whose records a follower reads with this authorizationId (the id of a share it
     * follows, as /follows gives it). Without one, the caller's own.
     */
    String owner(Account caller, Object authorizationId) {
        String id = Json.stringOf(authorizationId);
        if (id == null || id.isBlank() || id.equals(caller.id)) return caller.id;
        for (Share s : shares) {
            if (s.followerId.equals(caller.id) && (s.id.equals(id) || s.ownerId.equals(id))) return s.ownerId;
        }
        throw new Failure(Backend.REFUSED, "This user does not share data with you");
    }

    void forget(String accountId) {
        shares.removeIf(s -> s.ownerId.equals(accountId) || s.followerId.equals(accountId));
    }

    private Map<String, Object> list(String accountId, boolean asOwner) {
        List<Object> records = new ArrayList<>();
        for (Share s : shares) {
            if ((asOwner ? s.ownerId : s.followerId).equals(accountId)) records.add(toJson(s));
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("records", records);
        return map;
    }

    private Map<String, Object> toJson(Share share) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", share.id);
        map.put("user", backend.accounts.get(share.ownerId).toJson());
        map.put("userAlias", share.userAlias);
        map.put("authorizedUser", backend.accounts.get(share.followerId).toJson());
        map.put("authorizedUserAlias", share.authorizedUserAlias);
        map.put("hide", share.hide);
        return map;
    }
}
