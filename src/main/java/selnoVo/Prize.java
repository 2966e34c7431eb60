package selnoVo;

/** One sector of the lucky wheel: 0 item icon, 1 coins, 2 XP, 3 nothing. */
public class Prize {
    public int type, iconIndex, amount;
    public String message;
}
