/*
 * Scores the device from 0 to 100. Each check type registers one PointChecker through
 * flushCheckItem, and canStart is true once all three are present. getPoint then subtracts a
 * level-based amount and, for each flagged checker, its weighted share of 60 degrees converted to
 * points.
 */
package com.alterel.ui.boost;

import java.util.HashMap;

public class BoostPointChecker {

	private int mCheckOutItemCount = 0;

	private HashMap<CHECK_TYPE, IChecker> mCheckerMap = new HashMap<CHECK_TYPE, IChecker>();
	

	/**
	 * With all types registered, the weights sum to 4. At level 1 with memory and CPU flagged:
	 * memory gets 60*2/4 = 30 degrees = 16.67 points and CPU 15 degrees = 8.33, so the score is
	 * 100 - 0 - 25 = 75. The level term uses integer division, so level 2 subtracts 6000/180 = 33.
	 * The result is clamped to 0..100 and truncated.
	 */
	public synchronized int getPoint(int level) {
		int sumWeight = 0;
		float sumDeductionPoint = 0f;
		mCheckOutItemCount = 0;
		for (IChecker ic : mCheckerMap.values()) {
			if (null != ic) {
				sumWeight += ic.GetWeight();
			}
		}

		for (IChecker ic : mCheckerMap.values()) {
			if (null != ic) {
				if (ic.GetDeductionPoint(sumWeight) > 0) {
					mCheckOutItemCount++;
				}
				sumDeductionPoint += ic.GetDeductionPoint(sumWeight);
			}
		}

		float res = 100 - (level - 1) * 60 * 100 / 180 - sumDeductionPoint;

		if (res < 0) {

			res = 0;
		}

		if (res > 100) {
			res = 100;
		}

		return (int) res;
	}

	public synchronized int getCheckOutNum() {
		return mCheckOutItemCount;
	}

	public synchronized boolean canStart() {
		return mCheckerMap.size() == CHECK_TYPE.values().length;
	}

	public synchronized void flushCheckItem(PointChecker checker) {
		if (null != checker && null != mCheckerMap) {
			CHECK_TYPE ct = checker.GetType();
			mCheckerMap.put(ct, checker);
		}
	} 

	private interface IChecker {

		public abstract boolean CanCheckeOut();

		public abstract CHECK_TYPE GetType();

		public abstract float GetDeductionPoint(int weightSum);

		public abstract int GetWeight();
	}

	public enum CHECK_TYPE {
		MEMERY,
		CPU,
		LAGGING
	}

	public static abstract class PointChecker implements IChecker {

		protected final float WHOLE_ANGLE = 60f;
		protected final int DEFAULT_WHOLE_PER = 3;

		@Override
		public float GetDeductionPoint(int weightSum) {
			float res = 0f;
			if (CanCheckeOut()) {
				// A total weight of zero or less falls back to 3.
				int sumWeight = (weightSum > 0) ? weightSum : DEFAULT_WHOLE_PER;
				float deductionAngle = WHOLE_ANGLE * GetWeight() / sumWeight;
				res = (100 * deductionAngle / 180);
			}
			return res;

		}

		@Override
		public int GetWeight() {
			return GetType() == CHECK_TYPE.MEMERY ? 2 : 1;
		}

	}

}
