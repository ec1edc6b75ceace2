package unnamed;

/**
 * 3x3 rotation matrix in 16.16 fixed point. Vectors are rows: out.j = sum of v.i * m(i,j).
 * setRotationY turns the plane of the second and third axes (pitch, the Camera's tilt) and
 * setRotationZ the plane of the first and second (the Camera's roll). Angles use FixedMath's turn
 * of 0x01000000.
 */
public class Transform
{
	public int m11, m12, m13;
	public int m21, m22, m23;
	public int m31, m32, m33;

	public Transform()
	{
		m11 = m22 = m33 = 1 << 16;
	}

	public static final void setRotationY(Transform p_Out, int p_Angle)
	{
		int c = FixedMath.cos(p_Angle);
		int s = FixedMath.sin(p_Angle);
		p_Out.m11 = 1 << 16; p_Out.m12 = 0; p_Out.m13 = 0;
		p_Out.m21 = 0; p_Out.m22 = c; p_Out.m23 = s;
		p_Out.m31 = 0; p_Out.m32 = -s; p_Out.m33 = c;
	}

	public static final void setRotationZ(Transform p_Out, int p_Angle)
	{
		int c = FixedMath.cos(p_Angle);
		int s = FixedMath.sin(p_Angle);
		p_Out.m11 = c; p_Out.m12 = s; p_Out.m13 = 0;
		p_Out.m21 = -s; p_Out.m22 = c; p_Out.m23 = 0;
		p_Out.m31 = 0; p_Out.m32 = 0; p_Out.m33 = 1 << 16;
	}

	/** p_Out = p_A * p_B; p_Out may be either operand. */
	public static final void multiply(Transform p_Out, Transform p_A, Transform p_B)
	{
		int a11 = p_A.m11, a12 = p_A.m12, a13 = p_A.m13;
		int a21 = p_A.m21, a22 = p_A.m22, a23 = p_A.m23;
		int a31 = p_A.m31, a32 = p_A.m32, a33 = p_A.m33;
		int b11 = p_B.m11, b12 = p_B.m12, b13 = p_B.m13;
		int b21 = p_B.m21, b22 = p_B.m22, b23 = p_B.m23;
		int b31 = p_B.m31, b32 = p_B.m32, b33 = p_B.m33;
		p_Out.m11 = dot(a11, a12, a13, b11, b21, b31);
		p_Out.m12 = dot(a11, a12, a13, b12, b22, b32);
		p_Out.m13 = dot(a11, a12, a13, b13, b23, b33);
		p_Out.m21 = dot(a21, a22, a23, b11, b21, b31);
		p_Out.m22 = dot(a21, a22, a23, b12, b22, b32);
		p_Out.m23 = dot(a21, a22, a23, b13, b23, b33);
		p_Out.m31 = dot(a31, a32, a33, b11, b21, b31);
		p_Out.m32 = dot(a31, a32, a33, b12, b22, b32);
		p_Out.m33 = dot(a31, a32, a33, b13, b23, b33);
	}

	/** p_Out = p_V * p_M; p_Out may be p_V. */
	public static final void transformVector(Vec3 p_Out, Transform p_M, Vec3 p_V)
	{
		int x = p_V.x, y = p_V.y, z = p_V.z;
		p_Out.x = dot(x, y, z, p_M.m11, p_M.m21, p_M.m31);
		p_Out.y = dot(x, y, z, p_M.m12, p_M.m22, p_M.m32);
		p_Out.z = dot(x, y, z, p_M.m13, p_M.m23, p_M.m33);
	}

	private static int dot(int a1, int a2, int a3, int b1, int b2, int b3)
	{
		return (int)(((long)a1 * b1 + (long)a2 * b2 + (long)a3 * b3) >> 16);
	}
}
