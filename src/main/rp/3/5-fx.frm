# World.frame = MenuData.busyFrame = spriteFrame: frames 0 puff, 1 popup (cell-anchored), 2 spark, 3 burst, 4 pool dot
f 42 -8 -8
f 43 -4 -4
f 44 -3 -3
f 45 -16 -16
f 46 -5 -5
# anims 0 puff, 1 popup, 2 spark, 3 burst, 4 pool dot
a 0 300
a 1 600
a 2 200
a 3 500
a 4 200
