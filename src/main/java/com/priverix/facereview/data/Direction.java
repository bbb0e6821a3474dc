/*
 * Movement directions in which each constant overrides getOpposite. UP and DOWN pair, LEFT and
 * RIGHT pair, and NO_DIRECTION is its own opposite.
 */
package com.priverix.facereview.data;

public enum Direction
{
	NO_DIRECTION
	{
		@Override
		public Direction getOpposite()
		{
			return NO_DIRECTION;
		}
	},
	UP
	{
		@Override
		public Direction getOpposite()
		{
			return DOWN;
		}
	},
	RIGHT
	{
		@Override
		public Direction getOpposite()
		{
			return LEFT;
		}
	},
	DOWN
	{
		@Override
		public Direction getOpposite()
		{
			return UP;
		}
	},
	LEFT
	{
		@Override
		public Direction getOpposite()
		{
			return RIGHT;
		}
	};

	public abstract Direction getOpposite();
}
