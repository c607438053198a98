/**
 * Holds one global camera position. setTarget clamps the requested point into the min/max box. It
 * then either jumps lastX/lastY straight there or, when smooth is set, stores the remaining delta
 * and restarts moveTimeLeft from smoothTime, leaving lastX/lastY unchanged.
 */
public final class Camera
{
	public static int lastX;
	public static int lastY;

	public static int targetX;
	public static int targetY;

	public static int deltaX;
	public static int deltaY;

	public static int minX;
	public static int minY;
	public static int maxX;
	public static int maxY;

	public static boolean smooth;
	public static int smoothTime;
	public static int moveTimeLeft;

	public static void setTarget(int xin, int yin)
	{
		targetX = xin;
		targetY = yin;

		// Max is applied before min, so if minX exceeds maxX the target ends at minX.
		if (targetX > maxX)
			targetX = maxX;
		if (targetX < minX) 
			targetX = minX;

		if (targetY > maxY)
			targetY = maxY;
		if (targetY < minY) 
			targetY = minY;

		if (smooth)
		{
			deltaX = targetX - lastX;
			deltaY = targetY - lastY;

			if (deltaX != 0 || deltaY != 0) 
				moveTimeLeft = smoothTime;
		}
		else
		{
			lastX = targetX;
			lastY = targetY;
		}
	}
}
