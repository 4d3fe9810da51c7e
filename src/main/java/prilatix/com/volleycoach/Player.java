/*
 * Holds one player row, names its table and columns, and is passed between screens as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order. The
 * picture is prefixed by its length, with -1 meaning there is none.
 */
package prilatix.com.volleycoach;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {
    public static final String TABLE = "Player";

    public static final String KEY_ID = "id";
    public static final String KEY_teamId = "teamId";
    public static final String KEY_name = "name";
    public static final String KEY_defaultPosition = "defaultPosition";
    public static final String KEY_picture = "picture";

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    /**
     * Long.MIN_VALUE marks a player not yet stored, which isNew checks for.
     */
    public long player_ID = Long.MIN_VALUE;
    public String name;
    public long team_Id;
    public int defaultPosition;
    public byte[] picture;

    public Player(){
    }

    private Player(Parcel in) {
        player_ID = in.readLong();
        name = in.readString();
        team_Id = in.readLong();
        defaultPosition = in.readInt();

        int pictureLength = in.readInt();
        // When there is no picture the writer still writes an empty array, so it is read here to
        // keep the parcel position aligned for anything read after it.
        if (pictureLength == -1) {
            picture = null;
            in.readByteArray(new byte[0]);
        } else {
            picture = new byte[pictureLength];
            in.readByteArray(picture);
        }
    }

    public boolean isNew() {
        if (player_ID == Long.MIN_VALUE) return true;
        return false;
    }

    /**
     * Decodes the stored bytes on each call and returns null when there is no picture.
     */
    public Bitmap getPictureBitmap() {
        return picture == null ? null : ImageTools.getImage(picture);
    }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel out, int flags) {

        out.writeLong(player_ID);
        out.writeString(name);
        out.writeLong(team_Id);
        out.writeInt(defaultPosition);

        if (picture == null) {
            out.writeInt(-1);
            out.writeByteArray(new byte[0]);
        } else {
            out.writeInt(picture.length);
            out.writeByteArray(picture);
        }
    }
}
